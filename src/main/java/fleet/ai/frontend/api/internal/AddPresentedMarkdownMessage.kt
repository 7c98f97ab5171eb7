package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.ai.common.MessagePresentation
import fleet.kernel.SharedChangeScope
import fleet.util.UID

internal class AddPresentedMarkdownMessage(
  private val message: LLMChatMessage,
  private val chunkedContent: List<ChatMessageChunk.Text.Markdown>,
  private val chat: AiChatEntity,
  private val uid: UID,
  private val presentation: MessagePresentation,
) : (SharedChangeScope) -> ChatMessageEntity {
  /**
   * Throws ClassCastException unless presentation is MessagePresentation.Text.Markdown. Its meta
   * is stored on the message, and hidden is false.
   */
  override fun invoke(sharedChange: SharedChangeScope): ChatMessageEntity =
    sharedChange.ChatMessageEntity(
      message,
      chunkedContent,
      chat,
      uid,
      meta = (presentation as MessagePresentation.Text.Markdown).meta,
      hidden = false
    )
}
