/*
 * When the action is performed, starts a saga on the plugin scope with the window in its
 * transaction and runs the folder-selection step in its body; the perform scope itself is not
 * read.
 */
package fleet.ai.frontend.actions

import com.jetbrains.rhizomedb.Entity
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.common.ai.AiProject
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.UID
import noria.model.PerformScope

internal class ProjectInDockerSagaCallback(
  private val pluginScope: PluginScope,
  private val window: WindowEntity,
  private val chatTab: AiAssistantTabEntity,
  private val chat: AiChatEntity,
  private val project: AiProject,
  private val fromMessage: UID,
) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    pluginScope.saga(
      inTransact = arrayOf<Entity?>(window),
      body = { SelectProjectFolderForDocker(window, pluginScope, chatTab, chat, project, fromMessage).invoke() },
    )
  }
}
