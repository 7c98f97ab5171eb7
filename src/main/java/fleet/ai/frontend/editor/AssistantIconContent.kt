/*
 * Singleton composable BoxScope content that draws only the IconKeys.Ai.assistant icon, so every
 * caller shares one instance.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.BoxScope

import fleet.compose.theme.components.Icon
import fleet.frontend.icons.IconKeys

import noria.NoriaContext

internal object AssistantIconContent : @Composable (BoxScope) -> Unit {
  @Composable
  override fun invoke(scope: BoxScope) {
    Icon(IconKeys.Ai.assistant)
  }
}
