/*
 * Drives the completion popup in the AI chat input, which offers commands and file or symbol
 * mentions for a typed prefix. A composable keeps a nullable position in state, and while it is
 * set a produced cell gathers commands and mentions and wraps them in an editor popup. The cell
 * yields no popup when nothing matches. Confirming an item replaces the typed trigger and prefix
 * with an inlay in the input editor's layout, then calls the caller's handler. Mentions combine
 * recent or workspace files with symbols of the last shown or focused editor's document, fetched
 * concurrently and each falling back to an empty list on failure.
 */
package fleet.ai.frontend.api.internal

import andel.editor.SimpleEditorLayout
import andel.editor.SimpleEditorState
import andel.editor.mutate
import andel.editor.deleteText
import andel.intervals.Interval
import andel.lines.inlayOffset
import andel.lines.updateInlayHints

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.intellij.psi.codeStyle.NameUtil
import com.jetbrains.rhizomedb.entities

import fleet.ai.frontend.AiAttachment
import fleet.ai.frontend.AiInputInlay
import fleet.ai.frontend.FileAttachment
import fleet.ai.frontend.SymbolAttachment
import fleet.ai.frontend.api.AiChatCommand
import fleet.api.FileAddress
import fleet.common.ai.aiProjectTemplateAvailable
import fleet.common.document.DocumentEntity
import fleet.common.document.documentFileEntity
import fleet.compose.theme.produceCell
import fleet.frontend.LocalPluginScope
import fleet.frontend.code.symbols.getDocumentSymbols
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.fsd.fileIcon
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.layout.lastShownView
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.ui.toMatcher
import fleet.frontend.ui.gotoPanel.GotoFileItem
import fleet.frontend.ui.gotoPanel.getRecentAndWorkspaceFiles
import fleet.kernel.plugins.PluginScope
import fleet.protocol.code.symbols.WorkspaceSymbol
import fleet.util.nextLongValue
import fleet.util.async.catching

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

import noria.Cell
import noria.StateCell
import noria.state
import noria.model.ActionOwnerData
import noria.model.components.TextInputData
import noria.ui.components.PopupFocusPolicy
import noria.ui.components.PopupPlace
import noria.ui.components.editor.EditorPopup
import noria.ui.events.HandlerScope

@Composable
internal fun ColumnScope.attachmentsPopup(
  aiTab: AiAssistantTabEntity,
  textInputState: StateCell<TextInputData>,
  onConfirm: HandlerScope.(AiInputInlay) -> Unit,
): AiAttachmentsPopup {
  val pluginScope = LocalPluginScope.current
  // The position starts null, so no popup shows until something sets this cell, which the returned
  // AiAttachmentsPopup exposes to callers.
  val positionState = state<AiAttachmentsPopup.Position?> { null }
  val position = positionState.read()

  // The cell is keyed on position, so each new position, such as a longer prefix, rebuilds the
  // popup, and a null position yields no popup.
  val editorPopup: Cell<EditorPopup?> =
    produceCell(position) {
      if (position == null) return@produceCell null

      // Commands are listed before mentions, and both are fetched only when the popup builder
      // calls this producer.
      val inlays: suspend () -> List<AiInputInlay> = {
        findCommands(position, aiTab) + findMentions(pluginScope, position.prefix)
      }

      editorPopupWithAiInlays(
        inlaysProducer = inlays,
        offset = position.startOffset,
        prefixText = position.prefix,
        onConfirm = { scope: HandlerScope, inlay: AiInputInlay ->
          onConfirmInlay(textInputState, position, inlay)
          onConfirm(scope, inlay)
        },
        onCloseRequested = { positionState.update { null }; false }
      )
    }

  return AiAttachmentsPopup(
    editorPopup,
    positionState
  )
}

internal fun onConfirmInlay(
  textInputState: StateCell<TextInputData>,
  position: AiAttachmentsPopup.Position, // what was in the editor before the popup appeared
  aiInlay: AiInputInlay //value of selected item
) {
  textInputState.update { inputData: TextInputData ->
    val editorState: SimpleEditorState = inputData.editor
    // The span typed to filter the list with its trigger; with startOffset 3 and a 5-character prefix, text [3, 9)
    // is deleted.
    val attachmentEndOffset = position.startOffset + position.prefix.length + 1

    // Remove text that the user has typed to filter the listed inlays, e.g. `#file`
    val editorNoAttachmentText: SimpleEditorState = editorState.mutate { deleteText(position.startOffset, attachmentEndOffset) }

    // Move insert attachment inlay where the removed prefix was, e.g, at start position
    val id = nextLongValue()
    // The inlay takes one unit at the old trigger position, so for startOffset 3 it spans [3, 4).
    val inlayOffset = position.startOffset
    val inlay = Interval(id, inlayOffset, inlayOffset + 1, false, false, aiInlay)
    // The new interval is added to the existing inlays, so earlier attachments stay in place.
    val newInlays = editorNoAttachmentText.editorLayout.inlays.addIntervals(listOf(inlay))

    // The lines cache is rebuilt from every inlay offset against the edited text, so hints stay
    // aligned after the deletion above.
    val newInlaysOffsets: List<Long> = newInlays.asIterable().map { it.inlayOffset }
    val newLayout: SimpleEditorLayout = editorNoAttachmentText.editorLayout.copy(
      linesCache = updateInlayHints(
        editorNoAttachmentText.editorLayout.linesCache,
        editorNoAttachmentText.document.text,
        newInlaysOffsets,
        newInlays,
        editorNoAttachmentText.editorLayout.interlines,
        editorNoAttachmentText.editorLayout.folds,
      ),
      inlays = newInlays
    )

    // Build new editor state with added inlay at location where was in the prefix
    inputData.copy(editor = editorNoAttachmentText.copy(editorLayout = newLayout))
  }
}


/**
 * Runs the producer once and returns null for an empty list, so an empty popup is never shown.
 */
suspend fun editorPopupWithAiInlays(
  inlaysProducer: suspend () -> List<AiInputInlay>,
  offset: Long,
  prefixText: String,
  onConfirm: (HandlerScope, AiInputInlay) -> Unit,
  onCloseRequested: () -> Boolean
): EditorPopup? {
  val inlays = inlaysProducer()
  if (inlays.isEmpty()) return null

  return EditorPopup(
    offset = offset + 1,
    origin = "attachment-completion-popup",
    actionOwnerData = ActionOwnerData.ActionOwnerName("ai-chat-text-input", true),
    onCloseRequested = onCloseRequested,
    focusPolicy = PopupFocusPolicy.CloseOnUnfocus,
    popupPlace = PopupPlace.Top,
    rhizomeBuilder = { SingleInlayListModel(onConfirm, onCloseRequested) },
    defaultWidth = true,
  ) {
    // The content gets the same confirm and close handlers as the model, plus the prefix used to
    // filter.
    EditorPopupWithAiInlaysContent(inlays, onConfirm, onCloseRequested, prefixText)(this)
  }
}


// Commands: /regenerate, /stop etc.
internal fun findCommands(
  position: AiAttachmentsPopup.Position,
  aiTab: AiAssistantTabEntity,
): List<AiInputInlay.Command> {
  if (!aiProjectTemplateAvailable()) return emptyList()

  // Commands are offered only when the popup starts at offset 0, so a command must begin the
  // input.
  if (position.startOffset != 0L) return emptyList()

  return AiChatCommand.inlineCommands
    // the prefix is matched from the command's second character on
    .filter { command -> command.enabled && command.command.startsWith(position.prefix, 1, ignoreCase = true) }
    .filter { command ->
      when (command) {
        is AiChatCommand.Stop -> aiTab.waitingForResponse()
        is AiChatCommand.Regenerate -> ChatComponentEntity.parentChatAttr.entities(aiTab.chat).any { it.canRegenerate() }
        else -> true
      }
    }
    .map { AiInputInlay.Command(it) }
}

internal suspend fun findMentions(
  pluginScope: PluginScope,
  prefixText: String
): List<AiInputInlay> {

  val attachmentItems = mutableListOf<AiAttachment>()
  // The limit is passed separately to the file search and the symbol search.
  val itemsCountLimit = 4
  val files: Deferred<List<AiAttachment>> = pluginScope.getSafeAsync {
    getRecentAndWorkspaceFiles(prefixText, itemsCountLimit).toAttachments()
  }

  // The last shown editor view is preferred, and the last focused one is used when none was shown.
  val editor = lastShownView(editorViewTypeId)?.userEntity ?: lastFocusedView(editorViewTypeId)?.userEntity
  val editorLayoutEntity = editor as EditorLayoutEntity?
  val document = editorLayoutEntity?.editor?.document
  val documentFileAddress = document?.documentFileEntity?.fileAddress
  val symbols: Deferred<List<AiAttachment>> = pluginScope.getSafeAsync {
    // Any exception in this block, including a missing document, ends in an empty list through
    // getSafeAsync.
    getDocumentSymbols(document, prefixText, itemsCountLimit).toAttachments(document!!, documentFileAddress)
  }

  // Both searches already run, and awaiting files first puts file mentions ahead of symbols in the
  // result.
  attachmentItems.addAll(files.await())
  attachmentItems.addAll(symbols.await())

  return attachmentItems.map { AiInputInlay.Attachment(attachment = it) }
}

private fun List<GotoFileItem.FileItem>.toAttachments(): List<AiAttachment> = map {
  FileAttachment(it, iconKey = fileIcon(it.fileAddress), presentableName = it.fileName)
}

private fun List<WorkspaceSymbol>.toAttachments(
  document: DocumentEntity,
  documentFileAddress: FileAddress?
): List<AiAttachment> = map { result ->
  SymbolAttachment(
    symbol = result,
    document = document,
    address = documentFileAddress
  )
}

private fun getDocumentSymbols(
  document: DocumentEntity?,
  prefixText: String,
  itemsCountLimit: Int
): List<WorkspaceSymbol> {
  // A blank prefix yields no symbols, while the file search still runs with it.
  return if (document != null && !prefixText.isBlank()) {
    // The leading wildcard lets the prefix match inside a name, and the case mode applies case
    // only to its first letter.
    val origMatcher = NameUtil.buildMatcher("*$prefixText", NameUtil.MatchingCaseSensitivity.FIRST_LETTER)
    val symbolsMatcher = origMatcher.toMatcher()
    document.getDocumentSymbols(symbolsMatcher, itemsCountLimit)
  }
  else emptyList()
}

/**
 * When the block fails, the deferred completes with an empty list, so awaiting it does not throw
 * that failure.
 */
private fun PluginScope.getSafeAsync(block: suspend () -> List<AiAttachment>): Deferred<List<AiAttachment>> =
  async { catching { block() }.getOrDefault(emptyList()) }
