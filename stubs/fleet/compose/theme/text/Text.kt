// Stand-in for the host's text specs (fleet.compose.theme.text): paragraph styles, font features and themed text specs.
package fleet.compose.theme.text

import androidx.compose.runtime.Composable
import fleet.compose.theme.LocalTheme
import noria.model.TextSpec
import noria.model.Theme
import noria.model.ThemeKey

/** How a text lays out: on one line, or wrapped over several. */
data class NoriaParagraphStyle(val singleLine: Boolean) {
  companion object {
    val multiline = NoriaParagraphStyle(false)
    @get:JvmName("getMultilineUpper") val Multiline: NoriaParagraphStyle get() = multiline
    val singleLine = NoriaParagraphStyle(true)
    val left = multiline
  }
}

enum class FontFeatureTag(val tag: String) {
  sups("sups"), subs("subs"), tnum("tnum");
  override fun toString() = tag
}

fun Theme.textSpec(key: ThemeKey<TextSpec>): TextSpec = this[key]

@Composable
fun textSpec(key: ThemeKey<TextSpec>): TextSpec = LocalTheme.current[key]
