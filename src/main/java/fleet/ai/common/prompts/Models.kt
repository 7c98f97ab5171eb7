package fleet.ai.common.prompts

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs

/** The model for requests that need the best answer. */
val actionsSmartLlmModel: LLMProfileID = OpenAIProfileIDs.Chat.gPT4o

/** The model for small requests, such as a chat's title. */
val actionsCheapLlmModel: LLMProfileID = OpenAIProfileIDs.Chat.chatGPT
