package fleet.ai.frontend.view

import androidx.compose.ui.focus.FocusRequester
import fleet.ai.common.MessagePresentation
import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.AiInputInlay
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiAttachmentsPopup
import fleet.ai.frontend.api.internal.attachedSnippets
import fleet.ai.frontend.api.internal.waitingForResponse
import fleet.ai.frontend.editor.addToHistory
import fleet.ai.frontend.generateMessageContext
import fleet.ai.frontend.generateMessageFromInput
import andel.lines.inlayOffset
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.StateCell
import noria.model.Action
import noria.model.buildAction
import noria.model.components.TextInputData
import noria.ui.events.HandlerScope

/**
 * Sends the typed text to the tab's chat: the chat shows the text with its mentions named, and the
 * model gets it after the content of the mentioned files and the attached snippet (in a project template chat, with
 * the project system prompt). The input is emptied, the attached snippets are used up, and the text is added to the
 * input's history.
 */
fun HandlerScope.sendMessageToChat(pluginScope: PluginScope, textInputState: StateCell<TextInputData>, tab: AiAssistantTabEntity) {
  val input = read(textInputState)
  if (input.content.isBlank() || tab.waitingForResponse()) return
  val inlays = input.editor.editorLayout.inlays.asIterable().mapNotNull { i -> (i.value as? AiInputInlay)?.let { it to i.inlayOffset } }
  val visible = generateMessageFromInput(input.content, inlays)
  val attachments = inlays.mapNotNull { (it.first as? AiInputInlay.Attachment)?.attachment }
  val snippets = tab.chat.attachedSnippets()
  textInputState.update { it.clear() }
  pluginScope.launch {
    val context = generateMessageContext(attachments, snippets.lastOrNull()?.attachment)
    val message = listOfNotNull(context, visible).joinToString("\n")
    val command = if (tab.chat.type == AiChatType.NewProjectTemplate) AiChatCommand.NewProjectUserRequest(message, visible)
    else AiChatCommand.NewRequest(message, MessagePresentation.Text.Plain(visible))
    tab.sendChannel?.send(command)
    change {
      // Up in the chat input (aiChatInput) brings it back.
      addToHistory(visible, "ai-assistant-input")
      snippets.forEach { delete(it) }
    }
  }
}

/** Types an '@' at the caret and opens the mention list there. */
fun mentionAction(textInputState: StateCell<TextInputData>, popup: AiAttachmentsPopup, focus: FocusRequester): Action =
  buildAction(AiActionIds.toggleAttachmentsPopup, "Mention File or Symbol") {
    callback {
      val offset = textInputState.read().caretOffset.toInt()
      textInputState.update { it.withContent(it.content.substring(0, offset) + "@" + it.content.substring(offset), offset + 1L) }
      popup.showMentions(atSignOffset = offset, "")
      focus.requestFocus()
    }
  }
