/*
 * Wraps a confirm callback. When a popup position is known, onConfirmInlay first applies the
 * chosen inlay to the text input state at that position, and only then is the wrapped callback
 * invoked.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.AiInputInlay
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.events.HandlerScope

private class ConfirmInlayHandler(private val textInputState: StateCell<TextInputData>, private val position: AiAttachmentsPopup.Position?, private val onConfirm: (HandlerScope, AiInputInlay) -> Unit) : (HandlerScope, AiInputInlay) -> Unit {
  override operator fun invoke(scope: HandlerScope, inlay: AiInputInlay) {
    // With a null position the text edit is skipped, but onConfirm below still runs.
    position?.let { onConfirmInlay(textInputState, it, inlay) }
    onConfirm(scope, inlay)
  }
}
