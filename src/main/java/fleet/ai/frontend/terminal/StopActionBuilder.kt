/*
 * Builds a callback presenter that, on click, launches in the action's coroutine scope, reports a
 * stop for the output node's uid and then cancels the request job.
 */
package fleet.ai.frontend.terminal

import fleet.ai.frontend.api.internal.AiReports
import fleet.common.run.api.RunNodeEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

internal class StopActionBuilder(private val outputHolder: RunNodeEntity,
                                   private val requestJob: Job) : (ActionBuilder) -> Presenter {
    override fun invoke(builder: ActionBuilder) = builder.callback { scope ->
        scope.coroutineScope.launch {
            AiReports.TerminalHelp.logStop(outputHolder.uid)
            // Cancellation is cooperative, so the request stops only at its next suspension point.
            requestJob.cancel()
        }
    }
}
