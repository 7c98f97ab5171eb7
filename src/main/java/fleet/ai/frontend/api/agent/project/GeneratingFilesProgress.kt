/*
 * Yields an in-progress state that ignores the given deploy and shows the agent's initialState
 * with a file-generation label.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

private val AiAgentProjectInDockerLocal.generatingFilesProgress: (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy>
  get() = {
    AiAgentState.InProgress(
      initialState, "Generating files to run in container:"
    )
  }
