package fleet.ai.frontend.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.cloud.AiAuthenticationError
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.ChatCommitWidgetEntity
import fleet.ai.frontend.api.internal.ChatSnippetAttachmentEntity
import fleet.ai.frontend.api.internal.waitingForResponse
import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.auth.AiUrls
import fleet.ai.frontend.auth.browse
import fleet.ai.frontend.snippetEntity
import fleet.common.document.EditorEntity
import fleet.common.document.createScratch
import fleet.compose.theme.ai.aiButtonStyle
import fleet.compose.theme.components.Banner
import fleet.compose.theme.components.BannerStyle
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellState
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.actions.windowManager
import fleet.frontend.clipboard.putToClipboard
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.actionButton
import fleet.frontend.ui.editor.editorEntityView
import fleet.frontend.ui.editor.previewEditorSettings
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.NoriaContext
import noria.model.Action
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.ui.components.TextInputModel
import noria.ui.components.TextInputStyle
import noria.ui.components.textInputWithHistory
import noria.ui.text.Link

/** Who wrote a chat message. */
enum class ChatMessageOwner { User, Assistant }

/** A tree cell state that keeps the selected look while [highlighted], whatever the pointer does. */
class FixedColors(private val highlighted: Boolean) : ItemCellState {
  override val isSelected: Boolean get() = highlighted
  override val isHovered: Boolean get() = false
}

/** Why the chat can't answer, with the fix as a button. */
@Composable
fun notificationPlaque(error: AiAuthenticationError) =
  Banner(Modifier.fillMaxWidth(), text = error.message, style = BannerStyle.AI, actions = {
    val fix = error.fix
    if (fix != null) actionButton(fix.trigger, fix.text, fix.description ?: fix.text, style = aiButtonStyle())
  })

/** While the tab waits for an answer, a button that stops it. */
@Composable
fun NoriaContext.chatStatusButton(tab: AiAssistantTabEntity) {
  if (tab.waitingForResponse()) {
    Button(text = "Stop Generating", icon = IconKeys.stop, style = aiButtonStyle()) {
      tab.sendChannel?.trySend(AiChatCommand.Stop)
    }
  }
}

/** A link under the input to tell the makers about the assistant. */
@Composable
fun NoriaContext.aiChatSendFeedback() =
  Column(Modifier.padding(start = 12.dp, bottom = 6.dp)) {
    Link("Share feedback", color = theme[ThemeKeys.textSecondary], style = TextStyleKeys.small) { browse(AiUrls.SUPPORT_URL) }
  }

/** The commits the assistant explains, by short id. */
@Composable
fun NoriaContext.renderCommitWidgetEntity(message: ChatCommitWidgetEntity) =
  Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
    UiText("Commits in ${message.repositoryRoot.path}", style = TextStyleKeys.defaultSemiBold)
    message.oids.forEach { UiText(it.take(8), color = theme[ThemeKeys.textSecondary], style = TextStyleKeys.code) }
  }

/** The spinning icon shown in place of the send button while an answer comes. */
@Composable
fun NoriaContext.chatInputAnimatedIcon() = Spinner { angle -> Icon(IconKeys.Ai.assistant, rotation = angle) }

/** The chat's text input, filling the rest of its row. */
@Composable
fun RowScope.InputTextField(inputModel: TextInputModel, inputHistory: List<String>, enabled: Boolean, style: TextInputStyle) =
  textInputWithHistory(
    inputModel, inputHistory, modifier = Modifier.weight(1f), placeholder = "Ask AI Assistant. " + historyPlaceHolder(NoriaContext),
    textInputStyle = style, enabled = enabled,
  )

/** An editor embedded in the chat, read-only. */
@Composable
fun NoriaContext.FrameComposed(editor: EditorEntity, isActive: Boolean, preventFocusInjection: Boolean) =
  editorEntityView(editor, previewEditorSettings)

/** Copies the focused snippet's code. */
fun copySnippetAction(pluginScope: PluginScope, tab: AiAssistantTabEntity): Action =
  buildAction(AiActionIds.copySnippet, "Copy Snippet") {
    val snippet = required(snippetEntity)
    callback { perform ->
      val windowManager = perform.actionContext.windowManager
      val text = snippet.value.document.text.toString()
      pluginScope.saga { windowManager.putToClipboard(text) }
    }
  }

/** Opens the focused snippet's code as a new scratch file. */
fun createFileFromSnippetAction(pluginScope: PluginScope): Action =
  buildAction(AiActionIds.newFileFromSnippet, "Create File from Snippet") {
    val snippet = required(snippetEntity)
    callback {
      val s = snippet.value
      pluginScope.changeAsync { createScratch(s.document.text.toString(), s.fileName) }
    }
  }

/** Takes the attached snippet out of the chat input. */
fun removeCodeSnippetAction(pluginScope: PluginScope, attachment: ChatSnippetAttachmentEntity): Action =
  buildAction(CommonTrigger.Cancel, "Remove Snippet") {
    callback { pluginScope.changeAsync { delete(attachment) } }
  }
