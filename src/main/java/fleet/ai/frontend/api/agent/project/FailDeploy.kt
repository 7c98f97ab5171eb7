/*
 * Turns a fatal throwable into an Error state carrying its message, or an empty string when that
 * is null, plus the deploy and its stack trace.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

internal class FailDeploy(private val fatalError: Throwable) : (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy> {
  override fun invoke(deploy: AiAgentProjectInDockerLocal.Deploy) = AiAgentState.Error("Failed to deploy", fatalError.message ?: "", deploy, fatalError.stackTraceToString())
}
