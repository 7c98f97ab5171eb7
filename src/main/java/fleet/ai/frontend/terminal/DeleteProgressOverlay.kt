/*
 * Removes a progress overlay entity in its own database change.
 */
package fleet.ai.frontend.terminal

import fleet.kernel.change

private suspend fun deleteProgressOverlay(progressOverlayEntity: ProgressOverlayEntity) {
  change {
    delete(progressOverlayEntity)
  }
}
