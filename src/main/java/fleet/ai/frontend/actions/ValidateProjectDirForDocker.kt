/*
 * Checks a folder picked in the dialog and tells the dialog whether to stay open. A folder
 * rejected by path validation keeps the dialog open for another choice. A missing file system or
 * Docker service shows an error and closes it. A valid folder starts the chat request and closes
 * it.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.agent.project.AiProjectGeneration
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.api.FileAddress
import fleet.common.ai.AiProject
import fleet.common.fs.fsService
import fleet.frontend.devcontainer.DevContainerSupportEntity
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.util.ValidationError
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.launch

internal class ValidateProjectDirForDocker(
  private val pluginScope: PluginScope,
  private val chatTab: AiAssistantTabEntity,
  private val chat: AiChatEntity,
  private val project: AiProject,
  private val fromMessage: UID,
) {
  suspend operator fun invoke(
    projectDir: FileAddress,
    validation: suspend (ValidationError) -> Unit,
  ): ConfirmDialogCommand {
    val fsService = fsService(projectDir)
    val pathValidation = AiProjectGeneration.validatePath(fsService, projectDir, validation)
    // validatePath reports problems through the validation callback, and any result other than
    // CLOSE means the folder was rejected.
    if (pathValidation != ConfirmDialogCommand.CLOSE) {
      return ConfirmDialogCommand.KEEP_OPEN
    }
    // This runs only after validatePath, so a null file system still goes through path validation
    // first.
    if (fsService == null) {
      notifyError(pluginScope, "File system is not available")
      return ConfirmDialogCommand.CLOSE
    }
    val devcontainerService = DevContainerSupportEntity.singleOrNull()?.service?.invoke(projectDir)
    if (devcontainerService == null) {
      notifyError(pluginScope, "Can't find Docker service. Is Docker running and plugin enabled?")
      return ConfirmDialogCommand.CLOSE
    }

    // The request runs in its own coroutine on the plugin scope, so the dialog closes without
    // waiting for it.
    pluginScope.launch {
      CreateProjectInDockerChatRequest(pluginScope, chatTab, chat, project, projectDir, fromMessage).invoke()
    }
    return ConfirmDialogCommand.CLOSE
  }
}
