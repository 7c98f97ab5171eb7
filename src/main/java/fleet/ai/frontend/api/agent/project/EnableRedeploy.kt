/*
 * Copies the deploy state with redeploy set to true, other fields unchanged.
 */
package fleet.ai.frontend.api.agent.project

internal object EnableRedeploy : (AiAgentProjectInDockerLocal.Deploy) -> AiAgentProjectInDockerLocal.Deploy {
  override fun invoke(deploy: AiAgentProjectInDockerLocal.Deploy) = deploy.copy(redeploy = true)
}
