/*
 * Adapts handleChatCommand to a suspend function of one command. The tab, chat and plugin scope
 * given at construction are bound, so every command is handled for the same chat.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.AiChatCommand
import fleet.kernel.plugins.PluginScope

internal class HandleChatCommandsLambda(
    private val chatTabEntity: AiAssistantTabEntity,
    private val chat: AiChatEntity,
    private val pluginScope: PluginScope,
): suspend (AiChatCommand) -> Unit {
    override suspend fun invoke(command: AiChatCommand) {
        handleChatCommand(
            command = command,
            chatTabEntity = chatTabEntity,
            chat = chat,
            pluginScope = pluginScope,
        )
    }
}
