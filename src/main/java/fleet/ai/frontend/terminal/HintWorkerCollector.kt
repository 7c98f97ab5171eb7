/*
 * Reads the state and command offset of the first captured unit, the current prompt, and passes
 * them to HintWorkerChangeScope in one database change. An empty sequence gives a null state and
 * offset, which leads to both overlays being deleted.
 */
package fleet.ai.frontend.terminal

import fleet.common.run.api.RunNodeEntity
import fleet.frontend.run.impl.terminal.CapturedExecutionUnit
import fleet.kernel.change
import kotlin.jvm.internal.Ref

internal class HintWorkerCollector(
  private val hintShown: Ref.BooleanRef,
  private val runNodeEntity: RunNodeEntity,
  private val fixHintShown: Ref.BooleanRef,
) : suspend (Sequence<CapturedExecutionUnit>) -> Unit {
  override suspend fun invoke(units: Sequence<CapturedExecutionUnit>) {
    val unit = units.firstOrNull()
    val state = unit?.state
    val hintOffset = unit?.commandOffset?.toLong()

    change {
      HintWorkerChangeScope(
        hintShown,
        hintOffset,
        state,
        unit,
        runNodeEntity,
        units,
        fixHintShown,
      ).invoke(this)
    }
  }
}
