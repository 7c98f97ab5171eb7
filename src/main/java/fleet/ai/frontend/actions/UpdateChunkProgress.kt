/*
 * Applies one Docker deploy progress update to an agent chat message inside a shared change. It
 * adds the progress text to the content, refreshes the message data with the container id and
 * project, and sets an in-progress meta.
 */
package fleet.ai.frontend.actions

import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.kernel.SharedChangeScope

internal class UpdateChunkProgress(
  private val prevProgress: String?,
  private val progressText: String,
  private val entity: ChatAgentMessageEntity,
  private val data: AiAgentData.AiProjectData,
  private val state: AiAgentState<AiAgentProjectInDockerLocal.Deploy>,
  private val containerId: String?,
) : (SharedChangeScope) -> Unit {
  override fun invoke(shared: SharedChangeScope) {
    with(shared) {
      // Equal text is not appended again; for example, previous "Building" and current "Building"
      // add no chunk, while a null previous value always appends.
      if (prevProgress != progressText) {
        entity.chunkedContent = entity.chunkedContent + ChatMessageChunk.Text.Markdown(progressText)
      }
      entity.data = data.copy(containerId = containerId, project = state.data.project)
      entity.meta = ChatMessageMeta.InProgress(progressText, true)
    }
  }
}
