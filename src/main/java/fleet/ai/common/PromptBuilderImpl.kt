/*
 * Collects prompt entries in call order into the shared messages list. Plain text is stored as a
 * fixed entry, while trimmable content is wrapped in a lambda that runs later with a token counter
 * and a token allocation.
 */
package fleet.ai.common

import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.internal.AiFunctionArguments

internal class PromptBuilderImpl(
    val messages: MutableList<PromptMessage> = mutableListOf(),
    val functions: List<AiFunction<out AiFunctionArguments>> = emptyList(),
) : PromptBuilder {
    override fun message(role: ai.grazie.model.llm.chat.LLMChatRole, content: String) {
        messages += PromptMessage.Fixed(role, content)
    }

    override fun message(
        role: ai.grazie.model.llm.chat.LLMChatRole,
        content: String,
        trim: TrimStrategy<String>,
    ) {
        // Nothing is trimmed here: the lambda captures content and strategy, and trimming happens
        // only when the caller evaluates it with real limits.
        messages += PromptMessage.Variable(role) { tk, alloc ->
            trim.trim(tk, alloc, content)
        }
    }

    override fun message(
        role: ai.grazie.model.llm.chat.LLMChatRole,
        content: suspend (ai.grazie.model.nlp.encoder.TokenCounter, Int) -> TrimStrategy.TrimResult,
    ) {
        messages += PromptMessage.Variable(role, content)
    }

    override fun <T> message(
        role: ai.grazie.model.llm.chat.LLMChatRole,
        content: List<T>,
        mapper: (T) -> String,
        trim: TrimStrategy<List<T>>,
    ) {
        // The strategy receives the whole list and decides how much of it fits the allocation.
        messages += PromptMessage.Variable(role) { tk, alloc ->
            trim.trim(tk, alloc, content)
        }
    }
}
