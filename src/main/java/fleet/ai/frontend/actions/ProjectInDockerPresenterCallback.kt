/*
 * Reads the window and chat tab from presenter requirements and looks up the assistant tab that
 * shows that chat. If no tab is found, the action is hidden; otherwise a perform callback is
 * registered that carries the window, tab, chat, project and message id on to the Docker project
 * flow.
 */
package fleet.ai.frontend.actions

import com.jetbrains.rhizomedb.entities
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.common.ai.AiProject
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import noria.model.PresenterScope
import noria.model.Requirement

internal class ProjectInDockerPresenterCallback(
  private val windowReq: Requirement<WindowEntity>,
  private val chatReq: Requirement<AiAssistantTabEntity>,
  private val pluginScope: PluginScope,
  private val project: AiProject,
  private val fromMessage: UID,
) : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
    val window = scope.getValue(windowReq)
    val chat = scope.getValue(chatReq).chat
    // When several tabs show the same chat, the first one found is used.
    val chatTab = AiAssistantTabEntity.chat.entities(chat).firstOrNull()
    if (chatTab == null) {
      scope.hidden = true
      return
    }
    scope.callback(ProjectInDockerSagaCallback(pluginScope, window, chatTab, chat, project, fromMessage))
  }
}
