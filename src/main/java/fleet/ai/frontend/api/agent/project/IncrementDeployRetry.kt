/*
 * Copies a deploy with retry raised by one, so 1 becomes 2.
 */
package fleet.ai.frontend.api.agent.project

private val incrementRetry:(AiAgentProjectInDockerLocal.Deploy) -> AiAgentProjectInDockerLocal.Deploy
  get() = {
    it.copy(retry = it.retry + 1)
  }
