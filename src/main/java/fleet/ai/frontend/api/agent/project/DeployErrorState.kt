/*
 * Turns a deploy into an "Unexpected error" state, taking message and stack trace from a failed
 * deployAttempt, else empty text.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

private val deployErrorState get() = { data: AiAgentProjectInDockerLocal.Deploy ->
  AiAgentState.Error(
    "Unexpected error", data.deployAttempt.exceptionOrNull()?.message ?: "",
    data, data.deployAttempt.exceptionOrNull()?.stackTraceToString() ?: ""
  )
}
