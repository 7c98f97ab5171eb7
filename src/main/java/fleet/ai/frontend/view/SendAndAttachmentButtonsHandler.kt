/*
 * Event handler that sends the input model's state, read at the moment the handler runs, to the
 * given assistant tab's chat. It does this through the handler scope's sendMessageToChat, using
 * the plugin scope it holds.
 */
package fleet.ai.frontend.view

import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.kernel.plugins.PluginScope
import noria.ui.components.TextInputModel
import noria.ui.events.HandlerScope

private class SendAndAttachmentButtonsHandler(private val pluginScope: PluginScope, private val textInputModel: TextInputModel, private val assistantTabEntity: AiAssistantTabEntity) : (HandlerScope) -> Unit {
  override fun invoke(scope: HandlerScope) {
    scope.sendMessageToChat(pluginScope, textInputModel.state, assistantTabEntity)
  }

}
