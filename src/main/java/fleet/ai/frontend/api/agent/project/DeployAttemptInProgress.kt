/*
 * Builds an in-progress deploy state labelled with the retry count from the agent's current state,
 * not the passed deploy.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

private val AiAgentProjectInDockerLocal.deployAttemptInProgress: (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy>
  get() = {
    AiAgentState.InProgress(it, "Deploy attempt #${state.get().data.retry}")
  }
