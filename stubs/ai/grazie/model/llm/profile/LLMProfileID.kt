// Stand-in for the LLM service client's model ids (ai.grazie): the profiles a request can name.
package ai.grazie.model.llm.profile

import kotlinx.serialization.Serializable

@Serializable
data class LLMProfileID(val id: String)

object OpenAIProfileIDs {
  object Chat {
    val chatGPT = LLMProfileID("openai-chat-gpt")
    val chatGPT16k = LLMProfileID("openai-chat-gpt-16k")
    val gPT4 = LLMProfileID("openai-gpt-4")
    val gPT4_32k = LLMProfileID("openai-gpt-4-32k")
    val gPT4Turbo = LLMProfileID("openai-gpt-4-turbo")
    val gPT4o = LLMProfileID("openai-gpt-4o")
  }
}

object AnthropicProfileIDs {
  val claudeInstant = LLMProfileID("anthropic-claude-instant")
  val claude_2_1 = LLMProfileID("anthropic-claude-2.1")
  val claude_3_Haiku = LLMProfileID("anthropic-claude-3-haiku")
  val claude_3_Sonnet = LLMProfileID("anthropic-claude-3-sonnet")
  val claude_3_Opus = LLMProfileID("anthropic-claude-3-opus")
}
