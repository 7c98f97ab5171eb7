/*
 * Makes a function that turns a deploy into an error state carrying the abort title and message.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState

private fun fatalErrorState(args: AiAgentProjectInDockerLocal.AbortArgs) =
  { data: AiAgentProjectInDockerLocal.Deploy ->
    AiAgentState.Error(
      args.title, args.message, data
    )
  }
