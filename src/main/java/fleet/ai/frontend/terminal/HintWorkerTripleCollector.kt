/*
 * Reacts to a triple of flags: logged in, other AI input exists, and hide hint. When hints are
 * allowed, it follows the terminal's execution units and updates the overlays. Otherwise it
 * removes both hint overlays for the run node.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.lookupOne
import fleet.common.run.api.RunNodeEntity
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.captureExecutionUnitsFlow
import fleet.kernel.change
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

internal class HintWorkerTripleCollector(
  private val context: TerminalContext,
  private val runNodeEntity: RunNodeEntity,
  private val hintShown: Ref.BooleanRef,
  private val fixHintShown: Ref.BooleanRef,
) : suspend (Triple<Boolean, Boolean, Boolean>) -> Unit {
  override suspend fun invoke(state: Triple<Boolean, Boolean, Boolean>) {
    val (isLogged, otherAIInputExists, hideAiHint) = state
    if (!hideAiHint && isLogged && !otherAIInputExists) {
      // collectLatest cancels the handling of an older unit list when a newer one arrives, so only
      // the latest prompt state gets written. This call stays suspended while the flow runs.
      captureExecutionUnitsFlow(context.runNodeEntity)
        .collectLatest(HintWorkerCollector(hintShown, runNodeEntity, fixHintShown))
    }
    else {
      // Both deletions happen in a single change, and an overlay that is missing is simply
      // skipped.
      change {
        lookupOne(AIHintOverlayEntity::outputHolder, runNodeEntity)?.let { delete(it) }
        lookupOne(FixCommandHintOverlayEntity::runNode, runNodeEntity)?.let { delete(it) }
      }
    }
  }
}
