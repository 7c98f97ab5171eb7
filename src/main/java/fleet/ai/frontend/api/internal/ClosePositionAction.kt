/*
 * Clears the shared popup position to null and always returns true to report the request as
 * handled.
 */
package fleet.ai.frontend.api.internal

import noria.StateCell

private class ClosePositionAction(private val positionState: StateCell<AiAttachmentsPopup.Position?>) : () -> Boolean {
  override operator fun invoke(): Boolean {
    positionState.update { null }
    return true
  }
}
