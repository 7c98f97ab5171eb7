package fleet.ai.frontend.terminal

import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Requests a fix for the last command, streams it into the terminal and shows a stop button for the request.
 */
internal class FixCommandAiBlock(
  private val configuration: GrazieCloudConfiguration,
  private val context: TerminalContext,
  private val onFirst: suspend () -> Unit,
) {
  suspend operator fun invoke(
    scope: CoroutineScope,
    clientConfiguration: GrazieCloudConfiguration,
  ) {
    val stream = withGrazieClient(configuration) { client ->
      TerminalCodeEngine(context, client).fixCommand()
    }

    val aiJob = scope.launch {
      launchTerminalJob(stream, context, onFirst)
    }

    change { createStopButton(context, aiJob) }
  }
}
