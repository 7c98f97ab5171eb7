package fleet.ai.common

import kotlinx.serialization.Serializable

/**
 * Code attached to the chat input: its [context] goes into the message sent.
 */
@Serializable
data class AiChatSnippetAttach(
  val presentableName: String,
  val context: String,
  val wholeFile: Boolean,
  val language: String?,
  val selectedText: String,
  val iconKey: String?,
)
