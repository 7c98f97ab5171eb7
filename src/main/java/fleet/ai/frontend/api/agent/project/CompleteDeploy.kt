/*
 * Ends a deploy by wrapping the unchanged Deploy state in a Completed result with an empty list.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

internal object CompleteDeploy : (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy> {
  override fun invoke(deploy: AiAgentProjectInDockerLocal.Deploy) = AiAgentState.Completed(deploy, emptyList())
}
