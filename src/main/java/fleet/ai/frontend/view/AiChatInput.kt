/*
 * Builds the AI assistant chat input: a bordered box that holds the attached code snippets above a
 * row with the attachments popup, the text field and the mention and send buttons. aiChatInput
 * gets its text state from textInputState, then wraps it in a text input model. Each content
 * change runs togglePopupOnMention, and sending calls sendMessageToChat with the same state cell.
 * Snippets backed by a document are shown in an embedded editor, which is requested asynchronously
 * when none exists; other snippets show a file name and line range. Border colour, field
 * enablement and the send button are recomputed from license state, focus and current content.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.lookup

import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.AiActions
import fleet.ai.frontend.AiInputInlay
import fleet.ai.frontend.actions.AiDataKeys
import fleet.ai.frontend.api.cloud.isAiLicenseActive
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.waitingForResponse
import fleet.ai.frontend.api.internal.AiAttachmentsPopup
import fleet.ai.frontend.api.internal.ChatSnippetAttachmentEntity
import fleet.ai.frontend.api.internal.attachedSnippets
import fleet.ai.frontend.api.internal.attachmentsPopup
import fleet.ai.frontend.editor.InputHistory
import fleet.ai.frontend.terminal.pasteSnippetToTerminalAction
import fleet.common.document.EditorEntity
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.localFontRasterizationSettings
import fleet.compose.theme.localTheme
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.ai.aiTextInputColors
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.Text
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeColorKeys
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.layout
import fleet.frontend.editor.changeEditorLayout
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.ownerTab
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.tabGroup
import fleet.frontend.ui.components.ActionGhostButton
import fleet.frontend.ui.db.durableState
import fleet.frontend.user.currentUser
import fleet.frontend.user.user
import fleet.frontend.localPluginScope
import fleet.kernel.plugins.PluginScope

import kotlin.text.isWhitespace

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.read
import noria.state
import noria.model.CommonTrigger
import noria.model.performAction
import noria.model.components.TextInputData
import noria.ui.withModifier
import noria.ui.components.ParagraphSoftWrapBuilder
import noria.ui.components.TextInputMode
import noria.ui.components.TextInputModel
import noria.ui.components.TextInputStyle
import noria.ui.components.TextInputTextStyle
import noria.ui.components.createTextInputData
import noria.ui.components.innerTextInputStyle
import noria.ui.components.textInputModel
import noria.ui.events.HandlerScope
import noria.ui.loop.localWindowManager
import noria.windowManagement.extensions.getFontCollection

@Composable
fun ColumnScope.aiChatInput(assistantTabEntity: AiAssistantTabEntity, inputFocusRequester: FocusRequester) {
  val pluginScope = localPluginScope.current
  // The license check decides which kind of state cell holds the text, the border colour, whether
  // the field is enabled and which buttons are active.
  val textInputEnabled = isAiLicenseActive()

  val textInputState = NoriaContext.textInputState(textInputEnabled, assistantTabEntity)
  
  // When a command inlay is picked, the typed text is cleared first so the leading slash and
  // prefix do not stay in the field. The command is then passed through the action context to the
  // ChatCommand action.
  val popup = attachmentsPopup(assistantTabEntity, textInputState) { input ->
    if (input is AiInputInlay.Command) {
      textInputState.update { it.withContent("") }
      actionContext.put(AiDataKeys.aiChatCommand, input.command).performAction(AiActions.ChatCommand.trigger)
    }
  }

  val attachedSnippetsList = assistantTabEntity.chat.attachedSnippets()

  val textInputModel = textInputModel(
    state = textInputState,
    onContentChange = { content, caretOffset ->
      togglePopupOnMention(textInputState, popup, content, caretOffset)
    },
    onSend = { inputText ->
      sendMessageToChat(pluginScope, textInputState, assistantTabEntity)
    }
  )
  
  // History is looked up under one fixed key rather than per tab. It falls back to an empty list
  // when no history entity exists yet.
  val inputHistory = entity(InputHistory.keyAttr, "ai-assistant-input")?.history ?: emptyList()

  // Set by onFocusChanged on the outer box, so it is true while focus is anywhere inside the
  // input, snippet editors included.
  val hasFocus = state { false }

  // The disabled colour wins over focus, so an unlicensed input never shows the focused border
  // even when it holds focus.
  val borderColor = if (!textInputEnabled) {
    aiTextInputColors().disabled
  } else if (read(hasFocus)) {
    aiTextInputColors().focused
  } else {
    aiTextInputColors().default
  }
  
  // Context actions sit on the padded wrapper so they apply to the whole input, snippets included.
  // The mention action gets the focus requester so it can move focus back to this box.
  withModifier(Modifier.padding(start = 12.dp, end = 12.dp, bottom = 6.dp).contextActions(
    copySnippetAction(pluginScope, assistantTabEntity),
    createFileFromSnippetAction(pluginScope),
    mentionAction(textInputState, popup, inputFocusRequester),
    pasteSnippetToTerminalAction(pluginScope),
  )) {
    // focusRequester and focusGroup share one box, so requesting inputFocusRequester targets the
    // group that contains both the field and the snippet editors.
    Box(
      Modifier
        .focusRequester(inputFocusRequester)
        .focusGroup()
        .border(1.dp, borderColor.border, RoundedCornerShape(4.dp))
        .background(theme[AiThemeKeys.aiInputFieldBackgroundDefault])
        .onFocusChanged { focusState -> hasFocus.update { focusState.hasFocus } },
      propagateMinConstraints = true,
    ) {
      Column {
        // A snippet with a backing document gets a scrollable embedded editor; one without a
        // document gets only a label with its file name and lines.
        attachedSnippetsList.forEach { chatSnippetAttachEntity ->
          if (chatSnippetAttachEntity.snippet.document != null)
            renderCodeSnippetEditor(pluginScope, chatSnippetAttachEntity)
          else renderCodeSnippetSimple(pluginScope, chatSnippetAttachEntity)
        }

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
          popup.Content(modifier = Modifier.weight(1f))
          
          InputTextField(
            inputModel = textInputModel,
            inputHistory = inputHistory,
            enabled = textInputEnabled,
            style = inputStyleNoBorder().copy(textStyle = TextInputTextStyle.Neutral),
          )
          SendAndAttachmentButtons(
            assistantTabEntity = assistantTabEntity,
            textInputEnabled = textInputEnabled,
            textInputModel = textInputModel,
          )
        }
      }
    }
  }
}

@Composable
internal fun NoriaContext.renderCodeSnippetEditor(pluginScope: PluginScope, chatSnippetAttachEntity: ChatSnippetAttachmentEntity) {
  val chatSnippetEntity = chatSnippetAttachEntity.snippet
  val document = chatSnippetEntity.document
  // Of all editors showing this document, only the current user's are kept, and the first one not
  // already placed in a tab group is used.
  val editor = EditorEntity::document.lookup(document)
    .filter { it.user == currentUser() }
    // Check that the editor is not docked to a tab group yet.
    .find { e -> e.layout?.ownerTab()?.tabGroup == null }

  // With no usable editor, a layout is requested for the document. Nothing is rendered for the
  // snippet in this composition.
  if (editor == null) {
    // Keyed on Unit, the request is sent once while this branch stays in composition, not on every
    // recomposition. onDispose is empty, so leaving composition undoes nothing.
    DisposableEffect(Unit) {
      pluginScope.changeAsync {
        EditorLayoutEntity.changeEditorLayout(document)
      }
      onDispose {
      }
    }
  }
  else {
    // heightIn caps the snippet block at 156 dp, so long snippets scroll inside the embedded
    // editor instead of growing the input.
    Column(
      Modifier.fillMaxWidth().heightIn(max = 156.dp).padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 4.dp).pointerHoverIcon(PointerIcon.Default)
        .surface(
          color = theme[AiThemeKeys.aiSnippetEditorBackground],
          border = Thickness.regular, borderColor = theme[AiThemeKeys.aiInputFieldSnippetBorder],
          shape = RoundedCornerShape(4.dp)
        ),
      propagateMinConstraints = true,
    ) {
      Row(
        Modifier.height(26.dp).background(theme[AiThemeKeys.aiSnippetHeaderBackground]).nonFocusable().padding(start = 12.dp, end = 4.dp)
          .contextActions(
            removeCodeSnippetAction(pluginScope, chatSnippetAttachEntity)
          ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
      ) {
        // Indexes are zero-based and shown one-based. For example, startIndex 9 and endIndex 14 on
        // Main.kt give "Main.kt 10-15".
        Text(
          chatSnippetEntity.fileName + " ${chatSnippetEntity.startIndex + 1}" + "-" + (chatSnippetEntity.endIndex + 1),
          maxLines = 1,
        )
      }
      // The theme is patched so the editor and line-number gutter use the snippet background,
      // making the embedded editor blend with its frame.
      val chunkEditorTheme = memo {
        theme.withPatch {
          set(ThemeColorKeys.editor_background, theme[AiThemeKeys.aiSnippetEditorBackground])
          set(ThemeColorKeys.editorLineNumbers_background, theme[AiThemeKeys.aiSnippetEditorBackground])
        }
      }
      CompositionLocalProvider(localTheme provides chunkEditorTheme) {
        // The frame is rendered inactive, and focus injection is prevented so the snippet editor
        // does not take focus away from the text field.
        FrameComposed(
          editor = editor,
          isActive = false,
          preventFocusInjection = true
        )
      }
    }
  }
}

@Composable
internal fun NoriaContext.renderCodeSnippetSimple(pluginScope: PluginScope, entity: ChatSnippetAttachmentEntity) {
  // Compact chip with no editor. Its context actions allow removing the snippet just like the
  // editor variant.
  Box(Modifier.padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 4.dp),) {
    Row(Modifier
          .background(theme[AiThemeKeys.aiButtonBackgroundPressed], RoundedCornerShape(4.dp))
          .padding(2.dp)
          .contextActions(removeCodeSnippetAction(pluginScope, entity)),
        verticalAlignment = Alignment.CenterVertically
        ) {
      Text(entity.snippet.fileName, maxLines = 1)
      Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
        Spacer(Modifier.width(8.dp))
        Text("L", color = Color.Gray, style = noria.model.TextStyleKeys.default.small())
        Text(
          entity.snippet.startIndex.let { it + 1 }.toString(), color = Color.Gray, style = noria.model.TextStyleKeys.default.small(),
        )
        Text("-", color = Color.Gray, style = noria.model.TextStyleKeys.default.small())
        Text(
          entity.snippet.endIndex.let { it + 1 }.toString(), color = Color.Gray, style = noria.model.TextStyleKeys.default.small(),
        )          }
    }
  }
}

@Composable
internal fun NoriaContext.SendAndAttachmentButtons(
  assistantTabEntity: AiAssistantTabEntity,
  textInputEnabled: Boolean,
  textInputModel: TextInputModel,
) {
  val pluginScope = localPluginScope.current
  // The animated icon replaces both buttons only when a response is pending and the license is
  // active. When unlicensed, the buttons stay visible but disabled.
  if (assistantTabEntity.waitingForResponse() && textInputEnabled) {
    chatInputAnimatedIcon()
  }
  else {
    Row(Modifier.pointerHoverIcon(PointerIcon.Default)) {
      // Besides needing the license, the mention button is also disabled while a response is
      // pending.
      ActionGhostButton(
        trigger = AiActionIds.toggleAttachmentsPopup, style = ghostButtonStyle(), iconKey = IconKeys.mention, enabled = textInputEnabled,
        disabled = listOf(assistantTabEntity.waitingForResponse()),
        tooltip = "Mention file or symbol",
      )
      
      Spacer(Modifier.width(8.dp))

      // Send is enabled for any non-empty content, so whitespace-only text still enables it.
      GhostButton(
        iconKey = IconKeys.Ai.send,
        enabled = textInputEnabled && read(textInputModel.state).content.isNotEmpty(),
        modifier = Modifier.tooltip("Send", CommonTrigger.Confirm),
        onAction = { sendMessageToChat(pluginScope, textInputModel.state, assistantTabEntity) },
      )
    }
  }
}

// Walks back from the caret to an '@' mention or a leading '/' command; hides the popup if none is found.
private fun HandlerScope.togglePopupOnMention(textInputState: StateCell<TextInputData>, popup: AiAttachmentsPopup, updatedText: String, caretOffset: Long) {
  var shouldShowPopup = false
  // The search runs only when there is text before the caret and nothing is selected; otherwise
  // the popup is hidden below.
  if (caretOffset.toInt() > 0 && read(textInputState).editor.multiCaret.primaryCaret.selection.isEmpty()) {
    var i = caretOffset.toInt()

    // Each step moves one character left and then checks it. For "see @Fo" with the caret at 7,
    // the scan reads 'o', 'F', then '@' at 4, and calls showMentions(4, "Fo"). The '@' check comes
    // before the whitespace check, so "a@b" with the caret at 3 also shows mentions, with prefix
    // "b".
    while (i > 0) {
      --i
      val c = updatedText[i]

      if (c == '@') {
        val prefixObjectName = updatedText.substring(startIndex = i + 1, endIndex = caretOffset.toInt())
        popup.showMentions(atSignOffset = i, prefixObjectName)
        shouldShowPopup = true
        break
      }

      // A slash counts only at the very start of the text. "/he" with the caret at 3 calls
      // showCommands(0, "he"). "a/b" finds no slash at 0, reaches the start with no match, and
      // hides the popup.
      if (c == '/' && i == 0) {
        val prefixCommand = updatedText.substring(startIndex = i + 1, endIndex = caretOffset.toInt())
        popup.showCommands(slashOffset = i, prefixCommand)
        shouldShowPopup = true
        break
      }

      // Whitespace ends the current word, so "@foo bar" with the caret at the end finds no
      // mention.
      if (c.isWhitespace()) {
        break
      }
    }
  }

  // Covers every case without a match, including a caret at offset 0 or an active selection.
  if (!shouldShowPopup) {
    popup.hide()
  }
}

@Composable
internal fun NoriaContext.inputStyleNoBorder(): TextInputStyle {
  // Backgrounds are made transparent for each colour state so the surrounding box's fill and
  // border show through.
  return innerTextInputStyle().copy(
    colors = aiTextInputColors().let { colors ->
      colors.copy(
        default = colors.default.copy(background = Color.Transparent),
        focused = colors.focused.copy(background = Color.Transparent),
        disabled = colors.disabled.copy(background = Color.Transparent),
      )
    },
    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
    height = 32.dp,
    textStyle = TextInputTextStyle.DefaultMultiline,
  )
}

@Composable
internal fun NoriaContext.aiActionIconStyle(): ButtonStyle {
  // Ghost button style recoloured from AI theme keys. Its resting background is transparent, and
  // only hover and press get a fill.
  val baseStyle = ghostButtonStyle()
  val colors = baseStyle.colors
  return baseStyle.copy(
    colors = colors.copy(
      backgroundDefault = Color.Transparent,
      backgroundHovered = theme[AiThemeKeys.aiButtonBackgroundHovered],
      backgroundPressed = theme[AiThemeKeys.aiButtonBackgroundPressed],

      iconDefault = theme[AiThemeKeys.aiButtonTextDefault],
      iconHovered = theme[AiThemeKeys.aiButtonTextHovered],
      iconPressed = theme[AiThemeKeys.aiButtonTextPressed],
    ),
  )
}

@Composable
private fun NoriaContext.textInputState(textInputEnabled: Boolean, assistantTabEntity: AiAssistantTabEntity): StateCell<TextInputData> {
  // The licensed state is durable and keyed by the tab entity and its eid, so each tab keeps its
  // own draft.
  return if (textInputEnabled) {
    // The multi-line mode grows from one to seven lines. An unbounded wrap width leaves the real
    // wrapping width to layout.
    durableState(assistantTabEntity, "ai assistant tab input ${assistantTabEntity.eid}") {
      createTextInputData(
        softWrap = true,
        mode = TextInputMode.MultiLine(minLines = 1, maxLines = 7),
        softWrapBuilder = ParagraphSoftWrapBuilder(
          maxWidth = Float.POSITIVE_INFINITY,
          style = theme.textSpec(TextStyleKeys.default),
          fontCollection = localWindowManager.current.getFontCollection(),
          fontRasterizationSettings = localFontRasterizationSettings.current,
          density = LocalDensity.current
        ),
      )
    }
  }
  else {
    // The unlicensed state is plain, non-durable state with default input data. Changing license
    // status switches between the two cells, so text is not carried across.
    state {
      createTextInputData()
    }
  }
}
