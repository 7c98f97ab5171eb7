/*
 * Copies the deploy state with its retry count raised by one, so 2 becomes 3.
 */
package fleet.ai.frontend.api.agent.project

internal object IncrementRetry : (AiAgentProjectInDockerLocal.Deploy) -> AiAgentProjectInDockerLocal.Deploy {
  override fun invoke(deploy: AiAgentProjectInDockerLocal.Deploy) = deploy.copy(retry = deploy.retry + 1)
}
