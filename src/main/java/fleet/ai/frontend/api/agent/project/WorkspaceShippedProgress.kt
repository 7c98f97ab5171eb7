/*
 * Stateless function that marks a deployment, unchanged, as in progress with the fixed message
 * "Fleet shipped".
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal.Deploy

internal object WorkspaceShippedProgress : (Deploy) -> AiAgentState<Deploy> {
  override fun invoke(deploy: Deploy): AiAgentState<Deploy> {
    return AiAgentState.InProgress(deploy, "Fleet shipped")
  }
}
