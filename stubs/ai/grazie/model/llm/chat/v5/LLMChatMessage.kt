// Stand-in for the LLM service client's chat model (ai.grazie): the messages of a chat request.
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.LLMChatRole
import kotlinx.serialization.Serializable

@Serializable
sealed class LLMChatMessage {
  abstract val role: LLMChatRole
  abstract val content: String?
}

@Serializable
data class LLMChatSystemMessage(override val content: String) : LLMChatMessage() {
  override val role: LLMChatRole get() = LLMChatRole.System
}

@Serializable
data class LLMChatUserMessage(override val content: String) : LLMChatMessage() {
  override val role: LLMChatRole get() = LLMChatRole.User
}

@Serializable
data class LLMChatAssistantMessage(
  override val content: String?,
  val functionCall: FunctionCallResponse? = null,
) : LLMChatMessage() {
  override val role: LLMChatRole get() = LLMChatRole.Assistant

  @Serializable
  data class FunctionCallResponse(val name: String, val arguments: String)
}

@Serializable
data class LLMChatFunctionMessage(val name: String, override val content: String) : LLMChatMessage() {
  override val role: LLMChatRole get() = LLMChatRole.Function
  val functionName: String get() = name
}
