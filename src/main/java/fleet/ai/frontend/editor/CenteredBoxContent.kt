/*
 * Singleton composable that draws the assistant icon centred on both axes inside a Box.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment

import noria.NoriaContext

internal object CenteredBoxContent : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    Box(contentAlignment = Alignment.Center) {
      // Here this is the Box's BoxScope, handed on to the icon content.
      AssistantIconContent(this)
    }
  }
}
