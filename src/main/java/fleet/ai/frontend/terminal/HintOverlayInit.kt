/*
 * Initializer for an AIHintOverlayEntity that links it to the run node, stores the hint offset and
 * leaves focus grabbing off.
 */
package fleet.ai.frontend.terminal

import fleet.common.run.api.RunNodeEntity

internal class HintOverlayInit(private val runNodeEntity: RunNodeEntity, private val hintOffset: Long) : (AIHintOverlayEntity) -> Unit {
  override fun invoke(overlay: AIHintOverlayEntity) {
    overlay.outputHolder = runNodeEntity
    overlay.offset = hintOffset
    overlay.grabFocus = false
  }
}
