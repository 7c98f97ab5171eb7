/*
 * Turns a captured throwable into an Error agent state for a deployment, carrying its message (or
 * an empty one) and its stack trace.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal.Deploy

internal class WorkspaceLaunchFailed(private val e: Throwable) : (Deploy) -> AiAgentState<Deploy> {
  override fun invoke(deploy: Deploy): AiAgentState<Deploy> {
    return AiAgentState.Error("Fleet ship failed", e.message ?: "", deploy, e.stackTraceToString())
  }
}
