/*
 * Stateless function that wraps a deployment, unchanged, in a Completed agent state with an empty
 * list attached.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal.Deploy

internal object CompleteWorkspaceLaunch : (Deploy) -> AiAgentState<Deploy> {
  override fun invoke(deploy: Deploy): AiAgentState<Deploy> {
    return AiAgentState.Completed(deploy, emptyList())
  }
}
