/*
 * Update function for a boolean cell that drops the previous value and returns focus.hasFocus.
 */
package fleet.ai.frontend.view

import androidx.compose.ui.focus.FocusState

internal class AiChatInputHasFocusLambda(private val focus: FocusState) : (Boolean) -> Boolean {
  override fun invoke(previous: Boolean) = focus.hasFocus

}
