/*
 * Maps a deployment to an in-progress agent state, taking the progress value from the outer
 * project's getProgress for the captured container status.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal.Deploy
import fleet.frontend.devcontainer.DevContainerService

private class ContainerStatusProgress(
  private val outer: AiAgentProjectInDockerLocal,
  private val status: DevContainerService.Status,
) : (Deploy) -> AiAgentState<Deploy> {
  override fun invoke(deploy: Deploy): AiAgentState<Deploy> {
    return AiAgentState.InProgress(deploy, outer.getProgress(status))
  }
}
