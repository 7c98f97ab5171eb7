/*
 * Creates or reuses the single progress overlay for a run node, places it after the typed command
 * and returns the entity.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.getOrCreate

import fleet.frontend.run.impl.terminal.CapturedExecutionUnit
import fleet.frontend.run.impl.terminal.TerminalContext

internal class ProgressOverlayChange(
  private val context: TerminalContext,
  private val inputOffset: Long,
  private val currentUnit: CapturedExecutionUnit,
) : (ChangeScope) -> ProgressOverlayEntity {
  override fun invoke(change: ChangeScope): ProgressOverlayEntity {
    // The lookup is keyed by outputHolder, so each run node has one overlay.
    val entity = change.getOrCreate(ProgressOverlayEntity::outputHolder, context.runNodeEntity) {
      outputHolder = context.runNodeEntity
      // For example, input offset 10 and the command "ls -la" (length 6) give offset 16.
      offset = inputOffset + currentUnit.command.length
      grabFocus = true
    }
    // The overlay sits right after the typed command, also when it already existed
    entity.offset = inputOffset + currentUnit.command.length
    return entity
  }
}
