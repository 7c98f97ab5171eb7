/*
 * Builds the model prompt for a deploy step: a fixed system instruction naming the
 * FixFileAndRedeploy and NotifyUserAboutFatalError tools, then one user message with the project
 * description.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.common.PromptBuilder
import fleet.ai.common.system
import fleet.ai.common.user

internal class DeployPrompt(private val agent: AiAgentProjectInDockerLocal) : (PromptBuilder) -> Unit {
  override fun invoke(prompt: PromptBuilder) {
    prompt.system("You are Senior Software Architect.\n             " +
                  "You will help to fix problems with project build tools FixFileAndRedeploy when there is an error in code or Dockerfile. \n             " +
                  "You will stop execution with call of NotifyUserAboutFatalError when there is unrecoverable error and users should make fix by themselves. ")
    // The description is given the project directory's path segments joined with a comma
    // separator.
    val description = with(AiProjectGeneration) { agent.getProject(agent.state).description(agent.projectDir.path.joinToString()) }

    // Retry 0 asks for a first deploy; later attempts send the recorded failure's stack trace,
    // which reads "null" when no exception is stored.
    prompt.user(
      if (agent.state.get().data.retry == 0) {
        "Deploy project using DeployProject tool.\n\n" + description
      } else {
        "Project deploy failed with error:\n\n" + agent.getException(agent.state)?.stackTraceToString() + "\n\n" +
        description
      }
    )
  }
}
