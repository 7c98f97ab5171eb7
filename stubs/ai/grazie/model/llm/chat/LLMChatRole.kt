// Stand-in for the LLM service client's chat model (ai.grazie): the role of a chat message.
package ai.grazie.model.llm.chat

import kotlinx.serialization.Serializable

@Serializable
enum class LLMChatRole { System, User, Assistant, Function }
