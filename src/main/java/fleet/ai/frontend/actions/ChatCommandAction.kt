package fleet.ai.frontend.actions

import fleet.ai.frontend.AiActions
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.lastFocusedWindow
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.buildAction

/**
 * The action the chat's views perform for a command (typed as "/..." or a button): a new chat tab opens a chat in
 * the window, every other command goes to the chat tab it was given in.
 */
fun chatCommandAction(pluginScope: PluginScope): Action =
  buildAction(AiActions.ChatCommand.trigger, AiActions.ChatCommand.name) {
    val tabReq = required(AiDataKeys.aiChatTab)
    val commandReq = required(AiDataKeys.aiChatCommand)
    callback { scope ->
      val command = commandReq.value
      val tab = tabReq.value
      pluginScope.launch {
        val window = scope.actionContext[FleetDataKeys.window] ?: lastFocusedWindow() ?: return@launch
        when (command) {
          AiChatCommand.NewChatTab -> navigateAndCreateNewChat(window, null, AiChatSource.User, AiChatType.Default)
          AiChatCommand.NewProjectTemplateTab -> navigateAndCreateNewChat(window, null, AiChatSource.User, AiChatType.NewProjectTemplate)
          else -> tab.sendChannel?.send(command)
        }
      }
    }
  }
