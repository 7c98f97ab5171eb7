/*
 * Finds or creates the snippet entity for a code-snippet chunk of a message and adds it to the
 * chat, returning null once the chat no longer exists.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.exists
import fleet.ai.common.ext.createSnippet
import fleet.kernel.SharedChangeScope

internal class BuildChunkedSnippetEntity(
  private val chat: AiChatEntity,
  private val chunk: IntermediateChunk,
  private val message: ChatMessageEntity,
) : (SharedChangeScope) -> AiChatSnippetEntity? by
  { sharedChange: SharedChangeScope ->
    if (chat.exists()) {
      // A snippet is reused only when both its identity and its message match; otherwise a new one
      // is created with empty text.
      val snippetEntity = chat.snippets.firstOrNull {
        it.identity == (chunk as IntermediateChunk.CodeSnippet).identity && it.chatMessage == message
      } ?: sharedChange.createSnippet(
        identity = (chunk as IntermediateChunk.CodeSnippet).identity,
        chatMessage = message,
        language = chunk.language,
        text = "",
      )
      sharedChange.add(chat, AiChatEntity.snippetsAttr, snippetEntity)
      snippetEntity
    }
    else null
  }
