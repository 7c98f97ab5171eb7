package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.AiChatType
import fleet.util.UID
import kotlinx.serialization.Serializable

/** Where the chat view points: an existing chat by [chatId], or (null) a new chat of [source] and [type]. */
@Serializable
data class AiChatLocation(
  @Serializable(UID.Serializer::class) val chatId: UID?,
  val source: AiChatSource,
  val type: AiChatType,
)
