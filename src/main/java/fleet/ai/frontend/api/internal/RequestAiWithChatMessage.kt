/*
 * Asks the project-generation agent to answer the tab's chat history, and writes the reported
 * agent states into the given message as a project template chunk.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiProjectGeneration
import fleet.common.ai.AiProject
import fleet.kernel.plugins.PluginScope

internal suspend fun requestAiWithChatMessage(
    pluginScope: PluginScope,
    chatTabEntity: AiAssistantTabEntity,
    message: ChatMessageEntity,
) {
    AiProjectGeneration.requestAgent(pluginScope, chatTabEntity.chat.history()) { result ->
        val template = result.data
        // Only a completed state supplies text, so earlier states write an empty response while
        // the template chunk still updates.
        val response = if (result is AiAgentState.Completed) template.fullResponse else ""
        updateMessageWithNewChunk(response, chatTabEntity.chat, message.messageUID, ProgressMetaLambda(result), { _ ->
            listOf(
                ChatMessageChunk.ProjectTemplateChunk(
                    value = template,
                    options = createOptions(result, WaitingForResponseReference(chatTabEntity))
                )
            )
        })
    }
}
