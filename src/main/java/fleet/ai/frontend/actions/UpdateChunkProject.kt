/*
 * Finishes a Docker deploy message inside a shared change. It appends a project chunk when the
 * state holds image and container details, clears the meta and marks the message finished. It also
 * turns off both create buttons on template chunks of the message that offered the project.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.common.ai.AiProject
import fleet.kernel.SharedChangeScope

internal class UpdateChunkProject(
  private val entity: ChatAgentMessageEntity,
  private val messageWithProject: ChatMessageEntity?,
  private val state: AiAgentState<AiAgentProjectInDockerLocal.Deploy>,
  private val project: AiProject,
  private val data: AiAgentData.AiProjectData,
) : (SharedChangeScope) -> Unit {
  override fun invoke(shared: SharedChangeScope) {
    entity.chunkedContent = entity.chunkedContent + buildList {
      val imageName = state.data.imageName
      // The container id's id becomes the chunk's containerId, and its value becomes
      // containerName.
      val containerIdStr = state.data.containerId?.id
      val containerName = state.data.containerId?.value
      // If any of the three is null, the list stays empty, so only the meta and the finished flag
      // change.
      if (imageName != null && containerIdStr != null && containerName != null) {
        add(
          ChatMessageChunk.ProjectInDockerChunk(
            project = project,
            projectDir = data.projectDir,
            imageName = imageName,
            containerName = containerName,
            containerId = containerIdStr
          )
        )
      }
    }
    entity.meta = null
    entity.finished = true

    // A null messageWithProject leaves everything unchanged; chunks that are not template chunks
    // are kept as they are.
    messageWithProject?.chunkedContent = messageWithProject?.chunkedContent?.map { chunk ->
      when (chunk) {
        is ChatMessageChunk.ProjectTemplateChunk -> {
          chunk.copy(options = chunk.options.copy(allowCreateButton = false, allowCreateInDockerButton = false))
        }

        else -> chunk
      }
    }
  }
}
