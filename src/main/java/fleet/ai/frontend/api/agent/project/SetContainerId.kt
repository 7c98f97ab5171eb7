package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal.Deploy
import fleet.frontend.devcontainer.DevContainerId

private class SetContainerId(
  private val containerName: String,
  private val containerId: String,
) : (Deploy) -> Deploy {
  /**
   * Sets only devContainerId from the captured name and id; other fields stay.
   */
  override fun invoke(it: Deploy): Deploy {
    return it.copy(containerId = DevContainerId.Id(containerName, containerId))
  }
}
