// Stand-in for the host's overlays (fleet.compose.theme.overlay): a host box that overlay buttons are drawn in.
package fleet.compose.theme.overlay

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import noria.NoriaContext
import noria.ui.core.OverlayHostKey

val LocalOverlayHost = compositionLocalOf<OverlayHostKey?> { null }

/** Content over which overlay buttons for [key] are drawn. */
@Composable
fun OverlayHost(key: OverlayHostKey, content: @Composable NoriaContext.() -> Unit) {
  CompositionLocalProvider(LocalOverlayHost provides key) {
    Box { NoriaContext.content() }
  }
}
