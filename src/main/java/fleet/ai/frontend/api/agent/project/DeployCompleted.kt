/*
 * Wraps a deploy as a completed state with an empty list.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

private val deployCompleted get() = { data: AiAgentProjectInDockerLocal.Deploy ->
  AiAgentState.Completed(data, emptyList())
}
