// Stand-in for the host's window extensions (noria.windowManagement.extensions): browsing prints the URL and keeps it; fonts are Compose's.
package noria.windowManagement.extensions

import androidx.compose.ui.text.font.FontFamily
import noria.windowManagement.WindowManager

fun WindowManager.openUrl(url: String) {
  println("Open URL: $url")
  openedUrls += url
}

/** The fonts text is laid out with. */
class FontCollection(val default: FontFamily = FontFamily.Default)

fun WindowManager.getFontCollection(): FontCollection = FontCollection()
