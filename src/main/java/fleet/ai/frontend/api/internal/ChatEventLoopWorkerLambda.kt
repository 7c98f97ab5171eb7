package fleet.ai.frontend.api.internal

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatEventLoopWorkerLambda(private val pluginScope: PluginScope): suspend (CoroutineScope, AiAssistantTabEntity) -> Unit {
    override suspend operator fun invoke(launchOnEach: CoroutineScope, entity: AiAssistantTabEntity) {
        // Launched separately so title summarization runs concurrently and never delays command
        // handling.
        launchOnEach.launch { updateChatTitleWithSummarizedMessages(entity) }
        handleChatCommands(pluginScope, entity)
    }
}
