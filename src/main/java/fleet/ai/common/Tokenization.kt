/*
 * Gives each LLM profile a context window size in tokens and holds one lazily loaded cl100k
 * encoder for counting tokens. OpenAI chat profiles read their limit from profile metadata, and
 * listed Anthropic profiles use hard-coded sizes. Any unlisted profile, or an OpenAI profile
 * without metadata, logs a warning and gets Int.MAX_VALUE as its limit.
 */
package fleet.ai.common

import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.model.llm.profile.AnthropicProfileIDs
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.nlp.encoder.tiktoken.cl100k.TiktokenCL100KBaseEncoder
import ai.grazie.utils.suspendLazy
import fleet.util.logging.KLoggers

/**
 * The encoder is not loaded when this file initialises; loading waits until getTokenizer first
 * invokes it.
 */
private val tokenizer = suspendLazy { TiktokenCL100KBaseEncoder.load(CL100KLoader) }
private val logger = KLoggers.logger { }

val LLMProfileID.contextWindow: Int
    get() = when (this) {
        // A null profile or null metadata both fall to the run block, so a missing lookup never
        // throws.
        OpenAIProfileIDs.Chat.chatGPT -> OpenAILLMProfile.get(this)?.metadata?.maxTokens ?: run {
            logger.warn { "unknown token limit for $id" }
            Int.MAX_VALUE
        }

        OpenAIProfileIDs.Chat.chatGPT16k -> OpenAILLMProfile.get(this)?.metadata?.maxTokens ?: run {
            logger.warn { "unknown token limit for $id" }
            Int.MAX_VALUE
        }

        OpenAIProfileIDs.Chat.gPT4 -> OpenAILLMProfile.get(this)?.metadata?.maxTokens ?: run {
            logger.warn { "unknown token limit for $id" }
            Int.MAX_VALUE
        }

        OpenAIProfileIDs.Chat.gPT4_32k -> OpenAILLMProfile.get(this)?.metadata?.maxTokens ?: run {
            logger.warn { "unknown token limit for $id" }
            Int.MAX_VALUE
        }

        OpenAIProfileIDs.Chat.gPT4Turbo -> OpenAILLMProfile.get(this)?.metadata?.maxTokens ?: run {
            logger.warn { "unknown token limit for $id" }
            Int.MAX_VALUE
        }

        OpenAIProfileIDs.Chat.gPT4o -> OpenAILLMProfile.get(this)?.metadata?.maxTokens ?: run {
            logger.warn { "unknown token limit for $id" }
            Int.MAX_VALUE
        }

        // These sizes are not looked up; for example, claude_2_1 always yields 200000 regardless
        // of provider metadata.
        AnthropicProfileIDs.claudeInstant -> 100000
        AnthropicProfileIDs.claude_2_1 -> 200000
        AnthropicProfileIDs.claude_3_Haiku -> 200000
        AnthropicProfileIDs.claude_3_Sonnet -> 200000
        AnthropicProfileIDs.claude_3_Opus -> 200000
        else -> run {
            logger.warn { "unknown token limit for $id" }
            Int.MAX_VALUE
        }
    }

/**
 * The first call may suspend while the encoder loads; later calls reuse the same lazy value.
 */
suspend fun getTokenizer(): TokenCounter {
    return tokenizer()
}
