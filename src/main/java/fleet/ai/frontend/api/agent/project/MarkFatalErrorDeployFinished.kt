/*
 * Copies a deploy with finished set to true, changing nothing else.
 */
package fleet.ai.frontend.api.agent.project

private val markFatalErrorDeployFinished:(AiAgentProjectInDockerLocal.Deploy) ->AiAgentProjectInDockerLocal.Deploy
  get() = { data ->
    data.copy(finished = true)
  }
