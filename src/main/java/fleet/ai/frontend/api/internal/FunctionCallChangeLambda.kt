/*
 * Records, inside a change scope, that the assistant asked to call a function: the visible message
 * is marked as fetching context, and a hidden message carrying the call is added to the chat and
 * returned.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.common.ChatMessageMeta
import fleet.kernel.shared
import fleet.util.UID

internal class FunctionCallChangeLambda(
  private val visibleMessage: ChatMessageEntity,
  private val event: AiStreamEvent,
  private val chat: AiChatEntity,
  private val functionMessageUID: UID,
) {

  fun ChangeScope.invoke(): ChatMessageEntity{
    return shared {
      visibleMessage.meta = ChatMessageMeta.InProgress("Fetching context…")
      // The event must be an AiFunctionCall, or the cast throws; the new message stays hidden and
      // takes the given UID.
      ChatMessageEntity(
        message = LLMChatAssistantMessage(
          null,
          LLMChatAssistantMessage.FunctionCallResponse(
            (event as AiStreamEvent.AiFunctionEvent.AiFunctionCall<*>).function.name,
            event.rawArguments
          )
        ),
        chunkedContent = null,
        meta = null,
        parentChat = chat,
        messageUID = functionMessageUID,
        hidden = true
      )
    }

  }

}
