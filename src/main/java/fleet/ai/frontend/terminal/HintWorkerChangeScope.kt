/*
 * Decides, inside one database change, whether the AI hint overlay and the fix-command hint
 * overlay should exist for a run node, then creates them at the prompt's command offset, moves
 * them there, or deletes them. The two shared boolean refs are set once an existing overlay is
 * deleted, and a set ref keeps that overlay from being created again.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.getOrCreate
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.run.api.RunNodeEntity
import fleet.frontend.run.impl.terminal.CapturedExecutionUnit
import fleet.frontend.run.impl.terminal.ExecutionUnitState
import kotlin.jvm.internal.Ref

internal class HintWorkerChangeScope(
  private val hintShown: Ref.BooleanRef,
  private val hintOffset: Long?,
  private val state: ExecutionUnitState?,
  private val unit: CapturedExecutionUnit?,
  private val runNodeEntity: RunNodeEntity,
  private val units: Sequence<CapturedExecutionUnit>,
  private val fixHintShown: Ref.BooleanRef,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // The main hint appears only at an empty shell prompt with a known offset; once any command
    // text is typed, the length is nonzero and the else branch removes the hint.
    if (!hintShown.element && hintOffset != null && state is ExecutionUnitState.ShellInput && unit?.command
        ?.length == 0
    ) {
      changeScope.getOrCreate(AIHintOverlayEntity::outputHolder, runNodeEntity, HintOverlayInit(runNodeEntity, hintOffset)).offset = hintOffset
    }
    else {
      lookupOne(AIHintOverlayEntity::outputHolder, runNodeEntity)?.let { changeScope.delete(it) }?.let {
        hintShown.element = true
      }
      // The second unit is the command executed before the current prompt.
      val previousCommandExistsAndFailed =
        units.toList().getOrNull(1)?.state?.let {
          it as? ExecutionUnitState.ExecutionFinished
        }?.exitCode?.takeIf { it != 0 } != null
      // This branch is reached only when the main hint was not placed. Because the prompt
      // conditions repeat here, the fix hint can only appear once hintShown is already set.
      if (!fixHintShown.element && hintOffset != null && state is ExecutionUnitState.ShellInput && unit?.command
          ?.length == 0 && previousCommandExistsAndFailed
      ) {
        changeScope.getOrCreate(FixCommandHintOverlayEntity::runNode, runNodeEntity, FixCommandHintOverlayInit(runNodeEntity, hintOffset)).apply {
          offset = hintOffset
        }
      }
      else {
        lookupOne(FixCommandHintOverlayEntity::runNode, runNodeEntity)?.let { changeScope.delete(it) }?.let {
          fixHintShown.element = true
        }
      }
    }
  }
}
