package fleet.ai.frontend.actions

import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.requestWithProgress
import fleet.api.FileAddress
import fleet.common.ai.AiProject
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

/**
 * Sends the project-in-Docker request for one chat message, with NewProjectInDockerLambda as the
 * payload and progress tied to the chat tab.
 */
internal class CreateProjectInDockerChatRequest(
  private val pluginScope: PluginScope,
  private val chatTab: AiAssistantTabEntity,
  private val chat: AiChatEntity,
  private val project: AiProject,
  private val projectDir: FileAddress,
  private val fromMessage: UID,
) {
  suspend operator fun invoke() {
    requestWithProgress(
      pluginScope,
      chatTab,
      NewProjectInDockerLambda(pluginScope, chat, project, projectDir, fromMessage)
    )
  }
}
