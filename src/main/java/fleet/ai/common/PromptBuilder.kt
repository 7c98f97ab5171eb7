package fleet.ai.common

import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.nlp.encoder.TokenCounter

interface PromptBuilder {
  fun message(role: LLMChatRole, content: String)

  fun message(role: LLMChatRole, content: String, trim: TrimStrategy<String>)

  fun message(role: LLMChatRole, content: suspend (TokenCounter, Int) -> TrimStrategy.TrimResult)

  fun <T> message(role: LLMChatRole, content: List<T>, mapper: (T) -> String, trim: TrimStrategy<List<T>>)
}

fun PromptBuilder.system(content: String) = message(LLMChatRole.System, content)

fun PromptBuilder.user(content: String) = message(LLMChatRole.User, content)

/**
 * The content is made when the prompt is assembled, from the token counter and the tokens this
 * message may take.
 */
fun PromptBuilder.user(content: suspend (TokenCounter, Int) -> TrimStrategy.TrimResult) =
  message(LLMChatRole.User, content)

fun PromptBuilder.user(content: suspend () -> String) =
  message(LLMChatRole.User) { _, _ -> content().let { TrimStrategy.TrimResult(it, it.length) } }
