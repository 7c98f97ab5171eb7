/*
 * Provides three editor actions (explain, ask about, and find errors in code) that turn the
 * primary caret's selection, or the whole file, into a new AI chat. Each action builder calls
 * checkSelection to decide whether the action is enabled and how it is named, and registers a
 * callback only when it is enabled. That callback starts a saga that obtains the cloud
 * configuration and shows an authentication dialog on failure. Otherwise it expands the selection
 * to full lines and hands it to sendSelectionToChat. That function resolves an empty range through
 * an AST-based chooser, rejects blank or oversized text, builds the chat command with an
 * action-specific lambda and sends it to a freshly opened chat.
 */
package fleet.ai.frontend.actions

import ai.grazie.model.llm.profile.LLMProfileID

import andel.text.TextRange
import andel.text.isNotEmpty

import fleet.ai.common.contextWindow
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.prompts.askAboutCodeChatCommand
import fleet.ai.common.prompts.explainSelectedTextPrompt
import fleet.ai.common.prompts.findErrorPrompt
import fleet.ai.frontend.AiActions
import fleet.ai.frontend.aiActionPresentation
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.AiAuthenticationError
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.auth.showAiAuthErrorDialog
import fleet.api.SymbolLocation
import fleet.api.name
import fleet.api.workspace.document.LanguageId
import fleet.ast.getTextRange
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.locationFileAddress
import fleet.common.document.documentFileEntity
import fleet.common.document.languageId
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.ai.aiIsLoggedIn
import fleet.frontend.code.extract.chooseExpression
import fleet.frontend.editor.components.showEditorNotification
import fleet.frontend.editor.multiCaret
import fleet.frontend.lang.NonPresentableNode
import fleet.frontend.lang.astAtOffset
import fleet.frontend.lang.symbols.nodeToAspect
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import kotlinx.coroutines.Deferred

import noria.model.Action
import noria.model.PresenterScope
import noria.model.buildAction

internal fun explainSelectedCode(pluginScope: PluginScope): Action =
  buildAction(AiActions.ExplainSelectedCode.trigger, AiActions.ExplainSelectedCode.name) {
    // Both editor and window are required data keys, so the action is not offered where either is
    // absent.
    val editor = required(FleetDataKeys.editorEntity)
    val window = required(FleetDataKeys.window)
    // Runs again whenever the presentation is recomputed, so enablement and the name follow the
    // current selection.
    dynamic {
      val editor = editor.value
      val window = window.value
      // When checkSelection returns false, no callback is registered and the action cannot run.
      if (checkSelection(this, AiActions.ExplainSelectedCode, editor)) {
        aiActionPresentation(this)
        callback {
          explainSelectedCodeActionRun(pluginScope, editor, window)
        }
      }
    }
  }

fun explainSelectedCodeActionRun(pluginScope: PluginScope, editor: EditorEntity, window: WindowEntity): Deferred<Unit> =
  pluginScope.saga {
    // Any Result.Error is cast to AiAuthenticationError; the dialog is shown inside change, and
    // the saga stops before reading the editor.
    val configuration = obtainGrazieCloudConfiguration()
    if (configuration is Result.Error) {
      change {
        showAiAuthErrorDialog(configuration.error as AiAuthenticationError)
      }
      return@saga
    }
    // A null result means the selection is too long for the model, and the action silently does
    // nothing.
    val selectedRange = selectionFullLinesOrWholeFile(editor) ?: return@saga
    // The lambda receives the whole document text plus the start and end offsets of the chosen
    // range, not just the selected substring.
    sendSelectionToChat(editor, selectedRange, window, AiChatSource.ExplainCode, pluginScope) { code, languageName, filename, from, to ->
      val (prompt, presentations) = explainSelectedTextPrompt(code, languageName, filename, from, to)
      AiChatCommand.New(prompt, presentations)
    }
  }

fun askAboutCode(pluginScope: PluginScope): Action =
  buildAction(AiActions.AskAboutCode.trigger, AiActions.AskAboutCode.name) {
    val editor = required(FleetDataKeys.editorEntity)
    val window = required(FleetDataKeys.window)
    dynamic {
      val editor = editor.value
      val window = window.value
      if (checkSelection(this, AiActions.AskAboutCode, editor)) {
        aiActionPresentation(this)
        callback {
          askAboutCodeActionRun(pluginScope, editor, window)
        }
      }
    }
  }

fun askAboutCodeActionRun(pluginScope: PluginScope, editor: EditorEntity, window: WindowEntity): Deferred<Unit> =
  pluginScope.saga {
    val configuration = obtainGrazieCloudConfiguration()
    if (configuration is Result.Error) {
      change {
        showAiAuthErrorDialog(configuration.error as AiAuthenticationError)
      }
      return@saga
    }
    val selectedRange = selectionFullLinesOrWholeFile(editor) ?: return@saga
    // Unlike the other two actions, the command producer is also given the document's file
    // address.
    sendSelectionToChat(editor, selectedRange, window, AiChatSource.AskAboutCode, pluginScope) { code, languageName, filename, from, to ->
      askAboutCodeChatCommand(code, languageName, filename, from, to, editor.document.locationFileAddress)
    }
  }

internal fun findErrors(pluginScope: PluginScope): Action =
  buildAction(AiActions.FindErrors.trigger, AiActions.FindErrors.name) {
    val editor = required(FleetDataKeys.editorEntity)
    val window = required(FleetDataKeys.window)
    dynamic {
      val editor = editor.value
      val window = window.value
      if (checkSelection(this, AiActions.FindErrors, editor)) {
        aiActionPresentation(this)
        callback {
          findErrorsActionRun(pluginScope, editor, window)
        }
      }
    }
  }

fun findErrorsActionRun(pluginScope: PluginScope, editor: EditorEntity, window: WindowEntity): Deferred<Unit> = pluginScope.saga {
  val configuration = obtainGrazieCloudConfiguration()
  if (configuration is Result.Error) {
    change {
      showAiAuthErrorDialog(configuration.error as AiAuthenticationError)
    }
    return@saga
  }
  // Checked before the selection so that an empty file produces a visible notification instead of
  // silently doing nothing.
  if (editor.document.text.charCount == 0) {
    change {
      showEditorNotification(editor, message = "File is empty. No errors to fix.")
    }
    return@saga
  }
  val selectedRange = selectionFullLinesOrWholeFile(editor) ?: return@saga
  sendSelectionToChat(editor, selectedRange, window, AiChatSource.FindErrors, pluginScope) { code, languageName, filename, from, to ->
    val (prompt, presentations) = findErrorPrompt(code, languageName, filename, from, to)
    AiChatCommand.New(prompt, presentations)
  }
}

/**
 * The order is: resolve the range, reject it if too long or blank, build the command, then open
 * the chat; each rejection returns before a chat is created.
 */
private suspend fun sendSelectionToChat(
  editor: EditorEntity, selection: TextRange, window: WindowEntity,
  source: AiChatSource, pluginScope: PluginScope,
  commandProducer: suspend (code: String, languageName: String?, filename: String?, from: Long, to: Long) -> AiChatCommand,
) {
  val code = editor.document.text
  val selectedRange = if (selection.isEmpty) {
    // An empty range lets the user pick among syntax nodes around its start; if no candidate fits
    // the model, nothing happens.
    val possibleTargets = findAppropriateTargets(editor.document, selection.start)
    if (possibleTargets.isEmpty()) return
    chooseExpression(editor, "Choose Code Fragment", possibleTargets, pluginScope).targetRange
  }
  else {
    selection
  }
  if (selectedRange.isTooLongApprox(actionsSmartLlmModel)) {
    return
  }
  // Offsets index into the full document text, which is also what commandProducer receives.
  val selectedText = code.substring(selectedRange.start, selectedRange.end)
  if (selectedText.isBlank()) return
  val languageName = editor.document.languageId?.name
  val filename = editor.document.documentFileEntity?.fileAddress?.name
  val chatCommand = commandProducer(code.charSequence().toString(), languageName, filename, selectedRange.start, selectedRange.end)
  // Opening the chat can fail with null, in which case the command is dropped; a chat without a
  // send channel also receives nothing.
  val newChat = navigateAndCreateNewChat(window, null, source, AiChatType.Default) ?: return
  newChat.sendChannel?.send(chatCommand)
}

/**
 * Estimates tokens as three characters each and keeps a 200-token margin. For example, with a
 * context window of 8000, any range of 23400 or more characters gives 7800 >= 7800 and counts as
 * too long.
 */
internal fun TextRange.isTooLongApprox(model: LLMProfileID) = (this.length / 3) >= model.contextWindow - 200

/**
 * Returns candidate ranges containing offset, ordered from shortest to longest, always with the
 * whole file considered last.
 */
private suspend fun findAppropriateTargets(document: DocumentEntity, offset: Long): List<SymbolLocation> {
  val wholeFile = TextRange(0, document.text.charsCount())
  // Without an AST at the offset, the whole file is the only candidate and it is not checked for
  // length here.
  val nodeAtCaret = document.astAtOffset(offset)?.getActualAst()?.root() ?: return listOf(SymbolLocation(document) { wholeFile })
  val nodeToAspects = nodeToAspect(document)
  val possibleRanges = nodeAtCaret.descendantsByOffset(offset).filter { node ->
    val language = node.language as? LanguageId ?: document.languageId
    val aspect = nodeToAspects[language]?.invoke(node)
    // Only nodes whose aspect exists, is not NonPresentableNode and yields a presentation are
    // offered as choices.
    aspect != NonPresentableNode && aspect != null && aspect.presentation(node) != null
  }.map {
    it.getTextRange()
  }.toList() + wholeFile
  // Sorting by length puts the innermost fragment first; ranges too long for the model are
  // removed, so the list can end up empty.
  return possibleRanges.sortedBy { it.length }.filter {
    !it.isTooLongApprox(actionsSmartLlmModel)
  }.map {
    SymbolLocation(document) { it }
  }
}

/**
 * Primary caret's selection, or the whole file, if the selection is empty.
 *
 * The selected range will start at the beginning of the starting line,
 * and end at the end of the last line.
 */
private fun selectionFullLinesOrWholeFile(editor: EditorEntity): TextRange? {
  val userSelection = editor.multiCaret.primaryCaret.selection.let {
    // An empty caret selection means the whole document, and a reversed selection is swapped so
    // that start is not after end.
    if (it.isEmpty) TextRange(0, editor.document.text.charsCount())
    else if (it.start > it.end)
      TextRange(it.end, it.start)
    else
      it
  }

  // Expand selection to whole lines
  val text = editor.document.text
  val startLine = text.lines().offsetToLineNumber(userSelection.start)
  val endLine =
    if (!userSelection.isEmpty && text.charSequence().isNotEmpty() && userSelection.start < userSelection.end - 1 &&
        text.charSequence()[(userSelection.end - 1).toInt()] == '\n') {
      // Special case when the selection ends with a line ending: the line ending is excluded,
      // so the line of the character before it is taken as the last line.
      text.lines().offsetToLineNumber(userSelection.end - 1)
    }
    else {
      text.lines().offsetToLineNumber(userSelection.end)
    }

  // The result runs from the start of the first line to the end of the last line, with no trailing
  // line ending.
  val selection = TextRange(text.lines().lineStartOffset(startLine), text.lines().lineEndOffset(endLine))

  // Returns null when the caret selection before line expansion is too long for the model.
  return selection.takeUnless { userSelection.isTooLongApprox(actionsSmartLlmModel) }
}

fun EditorEntity.hasSelection(): Boolean = multiCaret.primaryCaret.hasSelection()
val EditorEntity.isEmptyText: Boolean get() = document.text.charsCount() == 0L

/**
 * Returns true if the action should be enabled, false otherwise. True is returned
 * when the selection exists and/or is not blank. The name of the action is also
 * checked and changed depending on the fact of selection presence.
 */
private fun checkSelection(scope: PresenterScope, aiAction: AiActions, editor: EditorEntity): Boolean {
  // Failures have different effects: not being logged in disables the action, a blank document
  // also hides it, and a too-long or blank selection only disables it.
  val selection = selectionFullLinesOrWholeFile(editor)
  if (!aiIsLoggedIn()) {
    return false
  }

  if (editor.document.text.charSequence().isBlank()) {
    scope.hidden = true
    return false
  }

  // A null selection is the too-long case; a non-empty range containing only whitespace is also
  // refused.
  if (selection == null || selection.isNotEmpty && editor.document.text.charSequence(selection.start, selection.end).isBlank()) {
    return false
  }

  if (!editor.hasSelection()) {
    // Rename the action if there's no selection.
    scope.name = aiAction.altName
  }
  return true
}
