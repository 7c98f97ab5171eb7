// Stand-in for the LLM service client's OpenAI profiles (ai.grazie): each listed model with its context size.
package ai.grazie.llm.provider.openai.profile

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs

class OpenAILLMProfile(val id: LLMProfileID, val metadata: Metadata) {
  class Metadata(val maxTokens: Int)

  companion object {
    private val profiles = listOf(
      OpenAIProfileIDs.Chat.chatGPT to 4096,
      OpenAIProfileIDs.Chat.chatGPT16k to 16384,
      OpenAIProfileIDs.Chat.gPT4 to 8192,
      OpenAIProfileIDs.Chat.gPT4_32k to 32768,
      OpenAIProfileIDs.Chat.gPT4Turbo to 128000,
      OpenAIProfileIDs.Chat.gPT4o to 128000,
    ).associate { (id, maxTokens) -> id to OpenAILLMProfile(id, Metadata(maxTokens)) }

    fun get(id: LLMProfileID): OpenAILLMProfile? = profiles[id]
  }
}
