package fleet.ai.common

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.profile.LLMProfileID
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.internal.AiFunctionArguments

/**
 * A request to the LLM: [messages] are the ones this request adds, [history] the chat before it.
 */
data class Prompt(
  val model: LLMProfileID,
  val messages: List<LLMChatMessage>,
  val history: List<LLMChatMessage> = emptyList(),
  val functions: List<AiFunction<out AiFunctionArguments>> = emptyList(),
  val temperature: Double? = null,
  val numberOfChoices: Int? = null,
) {
  /** The messages as the LLM gets them: the system ones, then the history, then the others. */
  val requestMessages: List<LLMChatMessage>
    get() = messages.partition { it is LLMChatSystemMessage }.let { (system, others) -> system + history + others }
}

/**
 * Builds the messages with [block] and resolves the variable ones: the tokens that the model's
 * context window leaves after the history, the fixed messages and 200 kept for the answer are shared among them equally.
 */
suspend fun prompt(
  model: LLMProfileID,
  history: List<LLMChatMessage> = emptyList(),
  functions: List<AiFunction<out AiFunctionArguments>> = emptyList(),
  temperature: Double? = null,
  numberOfChoices: Int? = null,
  block: PromptBuilder.() -> Unit,
): Prompt {
  val builder = PromptBuilderImpl(functions = functions).apply(block)
  val tokenizer = getTokenizer()
  val fixedTokens = builder.messages.filterIsInstance<PromptMessage.Fixed>().sumOf { tokenizer.count(it.content) } +
                    history.sumOf { tokenizer.count(it.content ?: "") }
  val variableCount = builder.messages.count { it is PromptMessage.Variable }
  val allocation = if (variableCount == 0) 0 else ((model.contextWindow.toLong() - 200 - fixedTokens) / variableCount).toInt()
  val messages = builder.messages.map { message ->
    when (message) {
      is PromptMessage.Fixed -> chatMessage(message.role, message.content)
      is PromptMessage.Variable -> chatMessage(message.role, message.content(tokenizer, allocation).text)
    }
  }
  return Prompt(model, messages, history, functions, temperature, numberOfChoices)
}

private fun chatMessage(role: LLMChatRole, content: String): LLMChatMessage = when (role) {
  LLMChatRole.System -> LLMChatSystemMessage(content)
  LLMChatRole.User -> LLMChatUserMessage(content)
  LLMChatRole.Assistant -> LLMChatAssistantMessage(content)
  LLMChatRole.Function -> LLMChatFunctionMessage("", content)
}
