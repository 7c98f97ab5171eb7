/*
 * Appends each incoming text piece to the visible message of the given chat as it arrives.
 */
package fleet.ai.frontend.api.internal

import kotlinx.coroutines.flow.FlowCollector

internal class TextChunkCollector(
  private val chat: AiChatEntity,
  private val visibleMessage: ChatMessageEntity,
) : FlowCollector<String> {

  override suspend fun emit(value: String) {
    updateMessageWithNewChunk(
      chunk = value,
      chat = chat,
      messageId = visibleMessage.messageUID,
    )
  }
}
