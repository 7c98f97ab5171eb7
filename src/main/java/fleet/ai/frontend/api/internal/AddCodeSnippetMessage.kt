/*
 * Creates, in one shared change, a code snippet from a code-snippet presentation and a visible
 * chat message that shows it. The snippet is made and added to the chat first, so its durable id
 * can go into the message's snippet chunk, and only then is it linked back to that message.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import com.jetbrains.rhizomedb.getRequired
import fleet.ai.common.MessagePresentation
import fleet.ai.common.ext.createSnippet
import fleet.kernel.Durable
import fleet.kernel.SharedChangeScope
import fleet.util.UID

internal class AddCodeSnippetMessage(
  private val presentation: MessagePresentation,
  private val chat: AiChatEntity,
  private val message: LLMChatMessage,
  private val uid: UID,
) : (SharedChangeScope) -> AiChatSnippetEntity {
  override fun invoke(sharedChange: SharedChangeScope): AiChatSnippetEntity {
    // Throws ClassCastException unless presentation is MessagePresentation.CodeSnippet; the smart
    // cast lets later lines read selectedText and fileName.
    val snippetEntity = sharedChange.createSnippet(
      identity = 0,
      chatMessage = null,
      language = (presentation as MessagePresentation.CodeSnippet).language,
      text = presentation.selectedText
    )
    sharedChange.add(chat, AiChatEntity.snippetsAttr, snippetEntity)
    // With fileName "a.kt" the prompt ends " from the a.kt file:"; with no file name it ends ":".
    val pathClause = presentation.fileName?.let { " from the $it file:" } ?: ":"
    val chunkedContent = listOf(
      ChatMessageChunk.Text.Plain(content = presentation.presentablePrompt + pathClause),
      ChatMessageChunk.CodeSnippet(chatSnippetEntityUID = snippetEntity.getRequired(Durable.id)),
    )
    val chatMessage = sharedChange.ChatMessageEntity(
      message,
      chunkedContent,
      chat,
      uid,
      meta = presentation.meta,
      hidden = false
    )

    snippetEntity.chatMessage = chatMessage
    return snippetEntity
  }
}
