package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.kernel.SharedChangeScope
import fleet.util.UID

/**
 * Same as the presented variants, but creates the message with hidden = true and no meta.
 */
internal class AddPlainTextMessage(
  private val message: LLMChatMessage,
  private val chunkedContent: List<ChatMessageChunk.Text.Plain>,
  private val chat: AiChatEntity,
  private val uid: UID,
) : (SharedChangeScope) -> ChatMessageEntity {
  override fun invoke(sharedChange: SharedChangeScope): ChatMessageEntity =
    sharedChange.ChatMessageEntity(message, chunkedContent, chat, uid, hidden = true)
}
