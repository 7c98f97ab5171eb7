/*
 * Drives one assistant tab by running title summarization and chat command handling.
 */
package fleet.ai.frontend.api.internal

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatEventLoopWorkerLambda(private val pluginScope: PluginScope): suspend (CoroutineScope, AiAssistantTabEntity) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope, entity: AiAssistantTabEntity) {
        // Launched in the given scope so it does not wait on the command handling below, nor does
        // that handling wait on it.
        scope.launch { updateChatTitleWithSummarizedMessages(entity) }
        handleChatCommands(pluginScope, entity)
    }
}
