/*
 * Runs an inline AI prompt that sits in the editor as an interline, and starts AI code generation
 * from what the user types into it. togglePromptInterline chooses between showPromptInterline,
 * which creates the prompt entity below the caret's line, and hidePromptInterline, which deletes
 * it. initWriteCode and initRewriteCode take a prompt and open one change. In it they edit the
 * document through prepareEditorAndInitCodeGeneration, call initCodeGeneration to create the
 * highlighter, generation and gutter entities, and drop the prompt. rebuildCodeGeneration removes
 * an earlier generated fragment and restarts at the same place. Prompts are stored newest-first in
 * one durable InputHistory entity, keyed by AiPromptInputHistoryKey.
 */
package fleet.ai.frontend.editor

import andel.editor.EditorScrollKind
import andel.editor.moveAllCarets
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.operation.Sticky
import andel.text.TextRange

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.lookupOne
import com.jetbrains.rhizomedb.takeIfExists

import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.view.historyPlaceHolder
import fleet.ast.getActualAstAtOffset
import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.common.document.createAnchor
import fleet.compose.theme.ai.aiTextInputColors
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.core.FrontendDbStorageKey
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorModalityPlace
import fleet.frontend.editor.generatedEdit
import fleet.frontend.editor.layout
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.scrollTo
import fleet.frontend.editor.components.EditorInterlineEntity
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.frontend.editor.components.newEditorInterline
import fleet.frontend.fus.ReportUtil
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.IndentingMode
import fleet.frontend.lang.indent.currentLineIndent
import fleet.frontend.lang.indent.desiredIndent
import fleet.frontend.lang.indent.indenter
import fleet.frontend.lang.indent.newLine
import fleet.frontend.language.languageId
import fleet.frontend.localPluginScope
import fleet.frontend.ui.components.ActionGhostButton
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.onDispose
import fleet.util.Random
import fleet.util.UID
import fleet.util.incrementAndGet
import fleet.util.logging.logger
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.editorScheme
import noria.model.components.editor.TextAttributesKey
import noria.ui.withModifier
import noria.ui.components.TextInputModel
import noria.ui.components.defaultTextInputStyle
import noria.ui.components.textInputWithHistory
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorLineHeightKey
import noria.ui.components.editor.EditorVerticalScrollbarAreaWidth
import noria.ui.core.scrollPropagationBlocker

/**
 * Named after PromptInterlineEntity; in this file it is used only when rebuildCodeGeneration
 * cannot delete the old fragment.
 */
private val logger = logger<PromptInterlineEntity>()

/**
 * Passed to LineBasedHeight when showPromptInterline creates the interline, so the prompt's height
 * follows the editor's line height.
 */
internal const val PROMPT_INTERLINE_HEIGHT_RATIO = 222L

/**
 * Key of the InputHistory entity read by promptInputWithHistory and written by addToHistory by
 * default; prompts saved under an earlier key are no longer found if it changes.
 */
private const val AiPromptInputHistoryKey = "ai-prompt-interline"

/**
 * Renders a PromptInterlineEntity, pulling the reporter and undo group from the generation being
 * re-prompted when there is one.
 */
@Composable
fun NoriaContext.promptInterlineEntityView(interline: EntityBasedInterline, meta: BoundedOpenMap<EditorData, Any>) {
  val pluginScope = current(localPluginScope)
  val promptInterline = interline.entity as PromptInterlineEntity
  val editor = promptInterline.editor
  val session = promptInterline.session
  val selectionToRewrite = promptInterline.selectionToRewrite
  val oldCodeGeneration = promptInterline.oldCodeGeneration
  // Reusing the old generation's reporter keeps all events of a re-prompt with one reporter;
  // otherwise a fresh InlinePrompt reporter is made for the document's language.
  val reporter = oldCodeGeneration?.reporter ?: AiReports.InlinePrompt(ReportUtil.getLanguageId(editor.document))
  // A new random key puts all edits of a first-time prompt into one undo group; a re-prompt keeps
  // the earlier group.
  val undoGroupKey = oldCodeGeneration?.undoGroup ?: AiUndoGroupKey(Random.nextLong())
  // The line height must be present in meta; the `!!` throws if it is missing.
  val lineHeight = meta[EditorLineHeightKey]!!

  scrollPropagationBlocker {

    val scrollbarWidth = meta[EditorVerticalScrollbarAreaWidth]
    // Converts the scrollbar width from pixels to dp with the current density; with no width the
    // end padding is 0 dp, otherwise the content stops short of the vertical scrollbar.
    val endPadding = with(current(LocalDensity)) { scrollbarWidth?.toDp() ?: 0.dp }

    withModifier(
      Modifier.padding(
        start = 0.dp,
        top = 0.dp,
        end = endPadding,
        bottom = 0.dp
      )
    ) {

      PromptInterlineRowContent(meta, promptInterline, oldCodeGeneration, pluginScope, selectionToRewrite, editor, session, reporter, undoGroupKey, interline, lineHeight)(this)
    }
  }
}


/**
 * Starts a fresh generation at the primary caret, using the indent of the caret's line, and
 * removes the prompt in the same change.
 */
internal suspend fun initWriteCode(
  editor: EditorEntity,
  prompt: String,
  interline: PromptInterlineEntity?,
  session: UID,
  reporter: AiReports.AiEditorReporter,
  undoGroup: AiUndoGroupKey
): AiCodeGenerationEntity {
  // The offset and indent come from the editor state at call time, before the change opens.
  val editorOffset = editor.multiCaret.primaryCaret.offset
  val indent = editor.document.text.currentLineIndent(editorOffset)
  val params = AiGenerationParams.GenerateCode(prompt, indent)

  return change {
    prepareEditorAndInitCodeGeneration(editor, editorOffset, params, session, reporter, undoGroup)
      .also {
        // takeIfExists lets a prompt that is already deleted pass without error.
        interline?.takeIfExists()?.delete()
      }
  }
}

/**
 * Replaces whole lines covered by rewriteTarget. Their text goes into the params as the code to
 * change, they are deleted, and generation starts where they began.
 */
internal suspend fun initRewriteCode(
  editor: EditorEntity,
  prompt: String,
  interline: PromptInterlineEntity?,
  rewriteTarget: TextRange,
  session: UID,
  reporter: AiReports.AiEditorReporter,
  undoGroup: AiUndoGroupKey
): AiCodeGenerationEntity {
  val text = editor.document.text
  val indent = text.currentLineIndent(rewriteTarget.start)
  // Widens the target to full lines, starting at the first line's start.
  val start = text.lineAtCharOffset(rewriteTarget.start).fromChar
  // When a non-empty target ends right after a line break, the end steps back one char so the
  // following line is not pulled in. In "ab\ncd\nef" a target [0,6) ends after the '\n' at 5;
  // offset 5 picks line "cd", where 6 would pick "ef".
  val end = text.lineAtCharOffset(if (rewriteTarget.end > rewriteTarget.start && text.substring(rewriteTarget.end - 1, rewriteTarget.end) == "\n") rewriteTarget.end - 1 else rewriteTarget.end).toChar
  // Captured before the deletion below, since that deletion changes the text.
  val toReplace = text.substring(start, end)
  val params = AiGenerationParams.GenerateCode(prompt, indent, toReplace)

  return change {
    // The deletion goes under the same undo group as the generated text that will follow it.
    editor.generatedEdit(this, undoGroup) {
      document.edit(document.text.replaceOperation(start, end, ""))
    }

    // Only line content was removed, so the line at start is now blank and the preparation
    // re-indents it instead of inserting a line break.
    prepareEditorAndInitCodeGeneration(editor, start, params, session, reporter, undoGroup)
      .also {
        interline?.takeIfExists()?.delete()
      }
  }
}

/**
 * Puts the caret on a line ready for generated code. A non-blank line gets a new line after it; a
 * blank line is reset to its indent. The anchor and highlighted range are then built from the
 * caret's new position.
 */
fun ChangeScope.prepareEditorAndInitCodeGeneration(
  editor: EditorEntity,
  offset: Long,
  params: AiGenerationParams.GenerateCode,
  session: UID,
  reporter: AiReports.AiEditorReporter,
  undoGroup: AiUndoGroupKey
): AiCodeGenerationEntity {
  val lineAtCaret = editor.document.text.lineAtCharOffset(offset)
  // Whitespace-only and empty lines count as blank.
  val shouldWrapWithNewLine = lineAtCaret.asCharSequence().isNotBlank()

  editor.generatedEdit(this, undoGroup) {
    if (shouldWrapWithNewLine) {
      newLine(undoGroup)
    }
    else {
      val ast = getActualAstAtOffset(offset)
      val indenter = document.indenter
      val language = document.languageId
      // Python, a missing AST and a missing indenter all fall back to the indent the caller
      // captured in params.
      val desiredIndent = when {
        ast != null && indenter != null && language?.name != "Python" -> desiredIndent(offset = offset,
                                                                                       document = document,
                                                                                       ast = ast,
                                                                                       indenter = indenter,
                                                                                       mode = IndentingMode.ADJUST_EXISTING_LINE)
        else -> params.indent
      }

      // Overwrites the blank line's whitespace with exactly the chosen indent.
      document.edit(document.text.replaceOperation(lineAtCaret.fromChar, lineAtCaret.toChar, desiredIndent))

      moveAllCarets(MoveCaretPastIndent(lineAtCaret, desiredIndent))
    }
  }

  // Read after the edit, so it reflects wherever the new line or the caret move left the primary
  // caret.
  val actualOffset = editor.multiCaret.primaryCaret.offset
  val indent = editor.document.text.currentLineIndent(actualOffset)

  // The anchor's offset is the split point initCodeGeneration uses for the highlight.
  val anchor = createAnchor(editor.document, actualOffset, null, Sticky.RIGHT)

  // After a new line, the range starts at the old line's end, so it covers the break and the
  // indent. For a line "foo()" at 10..15 with a new caret at 20, the range is 10..20 without a new
  // line and 15..20 with one.
  val offsetRange = TextRange(
    start = if (shouldWrapWithNewLine) lineAtCaret.toChar else lineAtCaret.fromChar,
    end = actualOffset
  )

  return initCodeGeneration(
    editor = editor,
    anchor = anchor,
    generatedRange = offsetRange,
    params = params.copy(indent = indent),
    session = session,
    reporter = reporter,
    undoGroup = undoGroup
  )
}

/**
 * Does nothing while this editor has a generation still GENERATING; otherwise shows a prompt if
 * none exists and hides the existing one.
 */
fun ChangeScope.togglePromptInterline(
  pluginScope: PluginScope,
  editor: EditorEntity,
  selectionToRewrite: TextRange? = null,
  oldCodeGeneration: AiCodeGenerationEntity? = null,
  preserveReviewInterline: Boolean = false,
  overrideTargetOffset: Long? = null
) {
  val generatingCode = lookupOne(AiCodeGenerationEntity::editor, editor)

  if (generatingCode != null && generatingCode.state == GenerationState.GENERATING) return

  val currentPromptInterline = lookupOne(PromptInterlineEntity::editor, editor)

  if (currentPromptInterline == null) {
    showPromptInterline(pluginScope, editor, selectionToRewrite, oldCodeGeneration, preserveReviewInterline, overrideTargetOffset)
  }
  else {
    hidePromptInterline(editor = editor, promptInterline = currentPromptInterline)
  }
}

/**
 * Does nothing if the editor entity is gone. A re-prompt keeps the old generation's session; only
 * new sessions log a "new" report event.
 */
fun ChangeScope.showPromptInterline(
  pluginScope: PluginScope,
  editor: EditorEntity,
  selectionToRewrite: TextRange? = null,
  oldCodeGeneration: AiCodeGenerationEntity? = null,
  preserveReviewInterline: Boolean = false,
  overrideTargetOffset: Long? = null
) {
  val existing = editor.takeIfExists() ?: return
  val session = oldCodeGeneration?.session ?: UID.random()
  if (oldCodeGeneration == null) {
    AiReports.InlinePrompt(ReportUtil.getLanguageId(existing.document)).logNew(session)
  }

  // A caller can place the prompt at an offset other than the primary caret.
  val editorOffset = overrideTargetOffset ?: editor.multiCaret.primaryCaret.offset

  val promptInterline =
    newEditorInterline(PromptInterlineEntity::class,
                       editor,
                       editorOffset,
                       Sticky.LEFT,
                       true,
                       Interline.Binding.BelowLine,
                       true,
                       false,
                       LineBasedHeight(PROMPT_INTERLINE_HEIGHT_RATIO),
                       true,
                       Interline.Placement.Overlay) {
      // The prompt records the indent of the line it is attached to.
      this.indent = editor.document.text.currentLineIndent(editorOffset)
      this.session = session
      this.selectionToRewrite = selectionToRewrite
      this.oldCodeGeneration = oldCodeGeneration
      this.preserveReviewInterline = preserveReviewInterline
    }

  // Without a layout the interline is still created, but it is neither registered as modal nor
  // scrolled into view.
  editor.layout?.let { editorLayout ->
    editorLayout.registerModalEntity(this@showPromptInterline, promptInterline, EditorModalityPlace.Interline)
    scrollTo(editorLayout, editorOffset, editorOffset, EditorScrollKind.Smallest, EditorScrollKind.Center, false)
  }

  val interlineEid = promptInterline.eid
  // Links the generation being re-prompted to this interline's id; new generations start with null
  // in initCodeGeneration.
  oldCodeGeneration?.cleanUpOnDisposeEID = interlineEid

  // The cleanup gets only the captured eid, scope and flag, not attributes read from the entity.
  promptInterline.onDispose(pluginScope) {
    PromptInterlineCleanup(interlineEid, pluginScope, preserveReviewInterline)()
  }
}

/**
 * Returns without logging or deleting when the editor is gone or has no layout. Otherwise it logs
 * the close under the session and deletes the prompt.
 */
fun ChangeScope.hidePromptInterline(editor: EditorEntity, promptInterline: PromptInterlineEntity) {
  editor.takeIfExists()?.layout ?: return
  promptInterline.takeIfExists()?.let {
    val reporter = it.oldCodeGeneration?.reporter ?: AiReports.InlinePrompt(ReportUtil.getLanguageId(editor.document))
    reporter.logClose(it.session)
    it.delete()
  }
}

/**
 * Turns a prepared range into a running generation: a highlighter over the range, a GENERATING
 * generation entity tied to the anchor, its ignored-lines record and a stop widget in the gutter.
 */
fun ChangeScope.initCodeGeneration(
  editor: EditorEntity,
  anchor: LocalAnchor,
  generatedRange: TextRange,
  params: AiGenerationParams,
  session: UID,
  reporter: AiReports.AiEditorReporter,
  undoGroup: AiUndoGroupKey
): AiCodeGenerationEntity {
  val splitPoint = anchor.offset

  // With the anchor at the range end, one interval is highlighted. Otherwise the char at the
  // anchor is skipped: range 10..30 with anchor 18 gives [10,18] and [19,30], both inclusive. An
  // anchor outside the range fails the check with IllegalStateException.
  val coloredRanges = if (splitPoint == generatedRange.end)
    listOf(Pair(generatedRange.start, generatedRange.end))
  else {
    check(splitPoint in generatedRange) { "Anchor's offset not in the generated interval" }
    listOf(
      Pair(generatedRange.start, splitPoint),
      Pair(splitPoint + 1L, generatedRange.end)
    )
  }

  // Each interval takes a fresh id from the shared EditorLayoutEntity.nextId counter.
  val highlights = coloredRanges.map { (start, end) ->
    Interval(
      id = EditorLayoutEntity.nextId.incrementAndGet(),
      start = start,
      end = end,
      inclusiveStart = true,
      inclusiveEnd = true,
      value = editorScheme.aiGenerated
    )
  }

  val lifetimeRangeMarker = new(AiGeneratedChunkHighlighterEntity::class) {
    this.editor = editor
    this.document = editor.document
    this.debugName = when (params) {
      is AiGenerationParams.GenerateCode -> "AI Generated Code"
      is AiGenerationParams.GenerateDocumentation -> "AI Generated Documentation"
    }
    this.layer = 75
    this.intervals = Intervals.droppingCollapsed<TextAttributesKey>().fromIntervals(highlights)
  }

  val newCodeGeneration = new(AiCodeGenerationEntity::class) {
    this.editor = editor
    this.targetAnchor = anchor
    this.state = GenerationState.GENERATING
    this.params = params
    this.lifetimeRangeMarker = lifetimeRangeMarker
    this.session = session
    this.reporter = reporter
    this.undoGroup = undoGroup
    // Starts unset; showPromptInterline fills it when this generation is later re-prompted.
    this.cleanUpOnDisposeEID = null
  }

  new(IgnoredLinesForCodeGeneration::class) {
    this.codeGeneration = newCodeGeneration
  }

  // The stop-generation widget spans the whole line that holds the anchor and refers to the new
  // generation.
  val gutterLine = editor.document.text.lineAtCharOffset(anchor.offset)
  lifetimeRangeMarker.gutterWidgets =
    Intervals.fromSingle(gutterLine.fromChar, gutterLine.toChar, EditorLayoutEntity.nextId.incrementAndGet(),
                         AiStopGenerationGutterWidget(newCodeGeneration), true, true)

  return newCodeGeneration
}

/**
 * Restarts generation with new params at the place of an existing one, keeping its session,
 * reporter and undo group. Returns null if the old generation is gone or its fragment could not be
 * deleted.
 */
fun ChangeScope.rebuildCodeGeneration(
  oldCodeGeneration: AiCodeGenerationEntity,
  newParams: AiGenerationParams,
  promptInterline: EditorInterlineEntity?
): AiCodeGenerationEntity? {
  oldCodeGeneration.takeIfExists() ?: return null

  val editor = oldCodeGeneration.editor
  val session = oldCodeGeneration.session
  val reporter = oldCodeGeneration.reporter
  val undoGroup = oldCodeGeneration.undoGroup
  // Yields the offset where the deleted fragment was, which becomes the new start; null means the
  // deletion failed.
  val newOffset = oldCodeGeneration.deleteGeneratedCodeFragment()

  if (newOffset == null) {
    logger.error("Failed to regenerate code: failed to deleteGeneratedCodeFragment")
    return null
  }
  // The params type picks between code and documentation preparation.
  val newCodeGeneration = when (newParams) {
    is AiGenerationParams.GenerateCode ->
      prepareEditorAndInitCodeGeneration(editor, newOffset, newParams, session, reporter, undoGroup)
    is AiGenerationParams.GenerateDocumentation ->
      prepareEditorAndInitDocumentationGeneration(editor, newOffset, newParams, session, reporter, undoGroup)
  }

  // Both deletions use takeIfExists, so entities that are already gone are skipped.
  oldCodeGeneration.takeIfExists()?.delete()
  promptInterline?.takeIfExists()?.delete()

  return newCodeGeneration
}

/**
 * Renders the prompt text field with history suggestions. Pressing Enter stores the text through
 * AddPromptToHistory, and the send button is disabled and greyed while the field is empty.
 */
@Composable
internal fun NoriaContext.promptInputWithHistory(model: TextInputModel, isRewrite: Boolean) {
  val pluginScope = current(localPluginScope)

  val history = entity(InputHistory.keyAttr, AiPromptInputHistoryKey)
  // Until the first prompt is stored no entity exists and the history is empty.
  val historyPrompts = history?.history ?: emptyList()

  val isEmpty = read(model.state).content.isEmpty()

  textInputWithHistory(
    model = model,
    history = historyPrompts,
    onEnterPress = { text ->
      pluginScope.changeAsync(AddPromptToHistory(text))
    },
    modifier = Modifier.padding(vertical = 8.dp),
    placeholder = if (!isRewrite)
      "Ask AI to write some code. ${this@promptInputWithHistory.historyPlaceHolder()}"
    else
      "Describe how to change this code. ${this@promptInputWithHistory.historyPlaceHolder()}",
    trailingIcons = {
      ActionGhostButton(
        CommonTrigger.Confirm,
        style = run {
          val baseStyle = tinyGhostButtonStyle()

          if (isEmpty)
            baseStyle.copy(
              decorations = baseStyle.decorations.copy(
                iconPalette = mapOf("icon" to theme[ThemeKeys.SecondaryButtonTextDisabled])
              )
            )
          else
            baseStyle
        },
        iconKey = IconKeys.Ai.send,
        contentDescription = "Generate",
        enabled = !isEmpty
      )
    },
    matchingRule = { text ->
      when {
        // Empty input suggests nothing. Otherwise the first match wins, which is the newest, since
        // addToHistory prepends.
        text.isEmpty() -> null
        else -> historyPrompts.firstOrNull { it.startsWith(text) }
      }
    },
    textInputStyle = defaultTextInputStyle().let { baseStyle ->
      val colors = aiTextInputColors()
      // All three input states use the editor background, so the field blends with the surrounding
      // code.
      baseStyle.copy(
        colors = colors.copy(
          default = colors.default.copy(background = theme[ThemeKeys.EditorBackground]),
          disabled = colors.disabled.copy(background = theme[ThemeKeys.EditorBackground]),
          focused = colors.focused.copy(background = theme[ThemeKeys.EditorBackground])
        ),

        shape = RoundedCornerShape(4.dp),

        contentPaddingValues = PaddingValues(start = 12.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),

        minHeight = 33.dp
      )
    }
  )
}

/**
 * Creates the history entity on first use, marked durable with the frontend storage key. It
 * prepends the prompt unless it equals the newest entry, so only back-to-back repeats are dropped:
 * [b, a] plus b stays [b, a], plus a gives [a, b, a].
 */
internal fun ChangeScope.addToHistory(prompt: String, key: String = AiPromptInputHistoryKey) {
  val history = entity(InputHistory.keyAttr, key) ?: new(InputHistory) {
    it[InputHistory.keyAttr] = key
    it[InputHistory.historyAttr] = emptyList()
    it[Durable.StorageKeyAttr] = FrontendDbStorageKey
  }

  if (history.history.getOrNull(0) != prompt) {
    history.history = listOf(prompt) + history.history
  }
}
