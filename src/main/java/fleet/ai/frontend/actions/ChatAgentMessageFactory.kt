/*
 * Builds a new agent chat message with a random id inside a shared change, taking its chunks from
 * the supplied provider only when the change runs.
 */
package fleet.ai.frontend.actions

import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.frontend.devcontainer.DevContainerSupportEntity
import fleet.kernel.SharedChangeScope
import fleet.util.UID

internal class ChatAgentMessageFactory(
    private val chat: AiChatEntity,
    private val chunks: () -> List<ChatMessageChunk>,
    private val error: ChatMessageMeta.Error?,
    private val devContainer: DevContainerSupportEntity?,
    private val data: AiAgentData.AiProjectData
) :
    (SharedChangeScope) -> ChatAgentMessageEntity {
    // An explicit error wins; otherwise missing Docker support is reported as an error.
    override fun invoke(change: SharedChangeScope): ChatAgentMessageEntity =
        change.ChatAgentMessageEntity(
            UID.random(),
            chat,
            chunks(),
            error?.let { ChatMessageMeta.Error(it.title, it.description) }
                ?: if (devContainer == null) {
                    // Reached only when no error was passed and no dev container exists; the
                    // description is left empty.
                    ChatMessageMeta.Error("Docker support is not available", "")
                } else {
                    // With a dev container and no error, the message meta stays null.
                    null
                },
            data,
            false
        )
}
