/*
 * A prompt entry: either final text, or a suspend producer that trims its content to a given token
 * allocation.
 */
package fleet.ai.common

sealed interface PromptMessage {
    data class Fixed(
        val role: ai.grazie.model.llm.chat.LLMChatRole,
        val content: String
    ) : PromptMessage

    data class Variable(
        val role: ai.grazie.model.llm.chat.LLMChatRole,
        val content: suspend (ai.grazie.model.nlp.encoder.TokenCounter, Int) -> TrimStrategy.TrimResult,
    ) : PromptMessage
}
