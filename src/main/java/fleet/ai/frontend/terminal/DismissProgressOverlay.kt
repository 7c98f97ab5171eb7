/*
 * A suspend callback that, when invoked, deletes its bound ProgressOverlayEntity in a new change.
 */
package fleet.ai.frontend.terminal

import fleet.kernel.change

internal class DismissProgressOverlay(private val progressOverlayEntity: ProgressOverlayEntity) : suspend () -> Unit {
  override suspend fun invoke() {
    change {
      delete(progressOverlayEntity)
    }
  }
}
