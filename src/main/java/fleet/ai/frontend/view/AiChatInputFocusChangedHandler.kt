/*
 * On each focus change, writes the new focus state into the hasFocus cell. The update function it
 * uses ignores the previous value.
 */
package fleet.ai.frontend.view

import androidx.compose.ui.focus.FocusState
import noria.ClosureContext
import noria.StateCell

private class AiChatInputFocusChangedHandler(private val hasFocus: StateCell<Boolean>) : (ClosureContext, FocusState) -> Unit {
  override fun invoke(closureContext: ClosureContext, focus: FocusState) {
    hasFocus.update(AiChatInputHasFocusLambda(focus))
  }

}
