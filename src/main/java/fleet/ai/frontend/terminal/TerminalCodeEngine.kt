/*
 * Builds the terminal AI features over one terminal context and gateway client. Device, history
 * and terminal metadata providers are created once and shared by the text-to-command and explain
 * features, while the fix feature gets only device and terminal metadata. Each feature receives
 * the result of its own tasksWithStreamData call.
 */
package fleet.ai.frontend.terminal

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.terminal.TerminalExplainCommandFeature
import ai.grazie.code.features.terminal.TerminalFixCommandFeature
import ai.grazie.code.features.terminal.TerminalTextToCommandFeature
import fleet.ai.frontend.terminal.providers.FleetDeviceMetadataProvider
import fleet.ai.frontend.terminal.providers.FleetTerminalHistoryProvider
import fleet.ai.frontend.terminal.providers.FleetTerminalMetadataProvider
import fleet.frontend.run.impl.terminal.TerminalContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class TerminalCodeEngine(
    val context: TerminalContext,
    val client: SuspendableAPIGatewayClient
) {
    private val device = FleetDeviceMetadataProvider(context)
    private val history = FleetTerminalHistoryProvider(context)
    private val terminal = FleetTerminalMetadataProvider(context)
    private val textToCommand: TerminalTextToCommandFeature<String> =
        TerminalTextToCommandFeature(device, history, terminal, client.tasksWithStreamData())
    private val commandToExplanation: TerminalExplainCommandFeature<String> =
        TerminalExplainCommandFeature(device, history, terminal, client.tasksWithStreamData())
    /**
     * This feature is built without the history provider; fixCommand takes the command to fix from
     * history instead.
     */
    private val fixCommand: TerminalFixCommandFeature<String> =
        TerminalFixCommandFeature(device, terminal, client.tasksWithStreamData())

    fun getTextToCommand(): TerminalTextToCommandFeature<String> {
        return textToCommand
    }

    fun getCommandToExplanation(): TerminalExplainCommandFeature<String> {
        return commandToExplanation
    }

    // Suggests a fix for the last command in the history, or an empty flow if there is none
    suspend fun fixCommand(): Flow<String> {
        // Asks history for one entry; singleOrNull yields null when none comes back or when more
        // than one does, and either case gives an empty flow.
        return history.history(1).singleOrNull()?.let { fixCommand.fix(it) } ?: emptyFlow()
    }
}
