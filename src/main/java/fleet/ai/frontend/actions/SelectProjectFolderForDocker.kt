/*
 * Opens a folder-selection dialog in the window and checks each chosen folder with
 * ValidateProjectDirForDocker. The validation lambda returns that check's command to the dialog.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.common.ai.AiProject
import fleet.frontend.fsd.showSelectFolderDialog
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

internal class SelectProjectFolderForDocker(
  private val window: WindowEntity,
  private val pluginScope: PluginScope,
  private val chatTab: AiAssistantTabEntity,
  private val chat: AiChatEntity,
  private val project: AiProject,
  private val fromMessage: UID,
) {
  suspend operator fun invoke() {
    showSelectFolderDialog(
      window, validation = { projectDir, validation ->
        ValidateProjectDirForDocker(pluginScope, chatTab, chat, project, fromMessage).invoke(projectDir, validation)
      }
    )
  }
}
