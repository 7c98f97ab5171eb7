/*
 * Initializer for a FixCommandHintOverlayEntity that binds it to the given run node, stores the
 * hint offset and turns focus grabbing off.
 */
package fleet.ai.frontend.terminal

import fleet.common.run.api.RunNodeEntity

internal class FixCommandHintOverlayInit(private val runNodeEntity: RunNodeEntity, private val hintOffset: Long) : (FixCommandHintOverlayEntity) -> Unit {
  override fun invoke(overlay: FixCommandHintOverlayEntity) {
    overlay.outputHolder = runNodeEntity
    overlay.offset = hintOffset
    overlay.grabFocus = false
  }
}
