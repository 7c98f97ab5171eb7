/*
 * Copies the deploy state with redeploy set to false, other fields unchanged.
 */
package fleet.ai.frontend.api.agent.project

internal object DisableRedeploy : (AiAgentProjectInDockerLocal.Deploy) -> AiAgentProjectInDockerLocal.Deploy {
  override fun invoke(deploy: AiAgentProjectInDockerLocal.Deploy) = deploy.copy(redeploy = false)
}
