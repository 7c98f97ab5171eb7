package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal.Deploy
import fleet.frontend.devcontainer.DevContainerId

private class SetContainerId(
  private val containerName: String,
  private val containerId: String,
) : (Deploy) -> Deploy {
  /**
   * Sets only containerId from the captured name and id; other fields stay.
   */
  override fun invoke(deploy: Deploy): Deploy {
    return deploy.copy(containerId = DevContainerId.Id(containerName, containerId))
  }
}
