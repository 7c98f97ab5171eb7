package fleet.ai.frontend.editor

import androidx.compose.foundation.layout.BoxScope

import fleet.compose.theme.components.Icon
import fleet.frontend.icons.IconKeys

import noria.NoriaContext

/**
 * Holds no state, so one shared instance serves every call.
 */
private object AssistantIconContent : (BoxScope) -> Unit {
  context(NoriaContext)
  override fun invoke(scope: BoxScope) {
    Icon(IconKeys.Ai.assistant)
  }
}
