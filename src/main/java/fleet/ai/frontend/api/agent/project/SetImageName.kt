/*
 * Returns a copy of a deployment with only imageName replaced by the captured value.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal.Deploy

private class SetImageName(private val imageName: String) : (Deploy) -> Deploy {
  override fun invoke(deploy: Deploy): Deploy {
    return deploy.copy(imageName = imageName)
  }
}
