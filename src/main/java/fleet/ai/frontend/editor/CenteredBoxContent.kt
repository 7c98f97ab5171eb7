package fleet.ai.frontend.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment

import noria.NoriaContext

private object CenteredBoxContent : (NoriaContext) -> Unit {
  context(NoriaContext)
  override fun invoke(withModifier: NoriaContext) {
    // Centers the assistant icon inside the box, both horizontally and vertically.
    Box(contentAlignment = Alignment.Center) {
      AssistantIconContent(this)
    }
  }
}
