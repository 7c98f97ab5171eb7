package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

internal object CompleteDeploy : (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy> {
  /**
   * Completes with the deploy state as is and an empty list.
   */
  override fun invoke(s: AiAgentProjectInDockerLocal.Deploy) = AiAgentState.Completed(s, emptyList())
}
