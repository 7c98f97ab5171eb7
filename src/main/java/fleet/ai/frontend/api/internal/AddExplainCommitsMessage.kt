/*
 * Turns an explain-commits presentation into a commit widget entity in the given chat, created
 * within the shared change passed in.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.ai.common.MessagePresentation
import fleet.api.FileAddress
import fleet.kernel.SharedChangeScope
import kotlinx.serialization.json.Json

internal class AddExplainCommitsMessage(
  private val presentation: MessagePresentation,
  private val chat: AiChatEntity,
  private val message: LLMChatMessage,
) : (SharedChangeScope) -> ChatCommitWidgetEntity {
  override fun invoke(sharedChange: SharedChangeScope): ChatCommitWidgetEntity {
    // Throws ClassCastException unless presentation is MessagePresentation.ExplainCommits.
    val explainCommits = presentation as MessagePresentation.ExplainCommits
    // The repository root arrives as a JSON string and is decoded with the FileAddress serializer;
    // malformed JSON throws before any widget is created.
    return sharedChange.ChatCommitWidgetEntity(
      oids = explainCommits.oids,
      repositoryRoot = Json.decodeFromString(FileAddress.serializer(), explainCommits.repositoryFileAddress),
      parentChat = chat,
      message = message,
      meta = explainCommits.meta,
    )
  }
}
