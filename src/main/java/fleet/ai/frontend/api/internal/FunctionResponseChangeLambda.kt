/*
 * Records a function's result in the chat as a hidden function message, then marks the visible
 * message as generating the answer, all in one shared change.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.common.ChatMessageMeta
import fleet.kernel.shared
import fleet.util.UID

internal class FunctionResponseChangeLambda(
  private val event: AiStreamEvent,
  private val chat: AiChatEntity,
  private val functionMessageUID: UID,
  private val visibleMessage: ChatMessageEntity,
) {
  operator fun ChangeScope.invoke() {
    shared {
      // The event must be an AiFunctionResponse, or the cast throws; a null result is stored as
      // empty content.
      ChatMessageEntity(
        message = LLMChatFunctionMessage(
          name = (event as AiStreamEvent.AiFunctionEvent.AiFunctionResponse<*>).function.name,
          content = event.result.orEmpty(),
        ),
        chunkedContent = null,
        meta = null,
        parentChat = chat,
        messageUID = functionMessageUID,
        hidden = true,
      )
      // Runs after the response is stored, within the same shared block.
      visibleMessage.meta = ChatMessageMeta.InProgress("Generating answer…")
    }
  }
}
