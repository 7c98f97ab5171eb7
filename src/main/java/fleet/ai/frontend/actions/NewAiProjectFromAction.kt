package fleet.ai.frontend.actions

import fleet.ai.frontend.AiActions
import fleet.ai.frontend.api.agent.project.AiProjectGeneration
import fleet.common.ai.AiProject
import fleet.common.document.createScratch
import fleet.common.fs.fsService
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.fsd.showSelectFolderDialog
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.commonCategory
import fleet.frontend.notifications.showNotification
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.buildAction

/**
 * "Create Workspace" of a project template: asks for an empty folder (others are refused in the dialog) and writes
 * the project's files there.
 */
fun newAiProjectFromAction(pluginScope: PluginScope, project: AiProject): Action =
  buildAction(AiActions.AiProjectCreate.trigger, AiActions.AiProjectCreate.name) {
    val window = required(FleetDataKeys.window)
    callback {
      pluginScope.launch {
        showSelectFolderDialog(window.value) { folder, validation ->
          val fs = fsService(folder)
          AiProjectGeneration.validatePath(fs, folder, validation).also { command ->
            if (command == ConfirmDialogCommand.CLOSE && fs != null) {
              AiProjectGeneration.createOnFs(fs, folder, project)
              change { showNotification(commonCategory, message = "Workspace created in ${folder.path}", icon = NotificationIcon.success) }
            }
          }
        }
      }
    }
  }

/** Shows the file of a project template chosen in its tree in a scratch editor, as a snippet's new file is shown. */
fun projectFilePreviewAction(pluginScope: PluginScope): Action =
  buildAction(AiActions.AiProjectFilePreview.trigger, AiActions.AiProjectFilePreview.name) {
    val file = required(AiDataKeys.projectTemplateFile)
    callback {
      val preview = file.value
      pluginScope.changeAsync { createScratch(preview.content, preview.name) }
    }
  }
