/*
 * Creates a placeholder assistant message in a chat under the given UID, with empty text, no
 * chunks and an in-progress meta reading "Generating answer…".
 */
package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import fleet.ai.common.ChatMessageMeta
import fleet.kernel.SharedChangeScope
import fleet.util.UID

internal class CreateInProgressAssistantMessage(val parentChat: AiChatEntity,
                                                val messageUid: UID,
                                                ) : (SharedChangeScope) -> ChatMessageEntity {
  /**
   * FinishVisibleMessage later clears this InProgress meta when the message is done.
   */
  override fun invoke(sharedChangeScope: SharedChangeScope): ChatMessageEntity {
    return sharedChangeScope.ChatMessageEntity(
      message = LLMChatAssistantMessage(""),
      chunkedContent = null,
      parentChat = parentChat,
      messageUID = messageUid,
      meta = ChatMessageMeta.InProgress(progressText = "Generating answer…"))
  }
}
