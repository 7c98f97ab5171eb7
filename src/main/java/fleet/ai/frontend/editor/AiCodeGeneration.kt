package fleet.ai.frontend.editor

import ai.grazie.api.gateway.client.LLMChatRequest
import ai.grazie.api.gateway.client.LLMStreamEvent
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import andel.intervals.Interval
import androidx.compose.runtime.Composable
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.frontend.icons.IconKeys
import fleet.frontend.localPluginScope
import andel.intervals.Intervals
import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.operation.Sticky
import andel.text.TextRange
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.ai.common.prompts.generateCodePrompt
import fleet.ai.common.prompts.rewriteCodePrompt
import fleet.api.name
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.getLocationFileAddress
import fleet.common.document.languageId
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.components.newEditorInterline
import fleet.frontend.editor.generatedEdit
import fleet.frontend.lang.commenter.CodeDocumentationAwareCommenter
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.util.incrementAndGet
import fleet.util.logging.logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.takeWhile
import noria.model.components.editor.TextAttributesKey

private val logger = logger<AiCodeGenerationEntity>()

/** The undo group all edits of one inline-prompt session join. */
data class AiUndoGroupKey(val id: Long)

/** What a generation writes; [indent] starts each of its lines. */
sealed class AiGenerationParams {
  abstract val indent: String

  /** Code for [prompt]; [toReplace] is the code a rewrite replaces. */
  data class GenerateCode(val prompt: String, override val indent: String, val toReplace: String? = null) : AiGenerationParams()

  /** The documentation comment of the declaration [name]; [oldContent] is the comment a rewrite replaces. */
  data class GenerateDocumentation(
    val name: String,
    val handler: DocumentationCommentHandler,
    override val indent: String,
    val oldContent: String? = null,
  ) : AiGenerationParams()
}

/** How a language writes documentation comments: [start], [linePrefix] before each line, [end]. */
data class DocumentationCommentHandler(
  val commenter: CodeDocumentationAwareCommenter,
  val start: String,
  val linePrefix: String,
  val end: String,
  val isLinePerCommentLineMandatory: Boolean,
) {
  fun isDocumentationComment(node: SyntaxNode): Boolean = node.text.trimStart().startsWith(start)
}

/** Highlights the text of a generation and carries its gutter widgets; deleted with its editor. */
interface AiGeneratedChunkHighlighterEntity : LegacyEntity {
  @CascadeDeleteBy
  var editor: EditorEntity
  var document: DocumentEntity
  var debugName: String
  var layer: Int
  var intervals: Intervals<TextAttributesKey>
  var gutterWidgets: Intervals<AiStopGenerationGutterWidget>?
}

/** The gutter's Stop button of a generation in progress: it ends the generation STOPPED. */
data class AiStopGenerationGutterWidget(val codeGeneration: AiCodeGenerationEntity) {
  @Composable
  fun content() {
    val pluginScope = localPluginScope.current
    Button(icon = IconKeys.stop, style = tinyGhostButtonStyle(), tooltip = "Stop Generating", onClick = {
      pluginScope.changeAsync {
        codeGeneration.takeIfExists()?.takeIf { it.state == GenerationState.GENERATING }?.state = GenerationState.STOPPED
      }
    })
  }
}

/** The text a generation wrote so far: from where its highlight starts to its anchor. */
fun AiCodeGenerationEntity.range(): TextRange? {
  if (!exists()) return null
  val start = lifetimeRangeMarker.intervals.intervals.minOfOrNull { it.start } ?: targetAnchor.offset
  return TextRange(minOf(start, targetAnchor.offset), targetAnchor.offset)
}

/** Deletes the generated text and gives the offset it started at; null when there is none. */
context(ChangeScope)
fun AiCodeGenerationEntity.deleteGeneratedCodeFragment(): Long? {
  val range = range() ?: return null
  editor.generatedEdit(this@ChangeScope, undoGroup) {
    document.edit(document.text.deleteOperation(range.start, range.end))
  }
  return range.start
}

/** Takes the generated text out again and puts back the text a rewrite replaced. */
fun declineChanges(changeScope: ChangeScope, codeGeneration: AiCodeGenerationEntity) {
  val start = with(changeScope) { codeGeneration.deleteGeneratedCodeFragment() } ?: return
  val params = codeGeneration.params
  val old = when (params) {
    is AiGenerationParams.GenerateCode -> params.toReplace
    is AiGenerationParams.GenerateDocumentation -> params.oldContent
  }
  // A new documentation comment was given a line of its own above its declaration: that line goes too.
  if (old == null && params !is AiGenerationParams.GenerateDocumentation) return
  codeGeneration.editor.generatedEdit(changeScope, codeGeneration.undoGroup) {
    val line = document.text.lineAtCharOffset(start)
    val end = if (old == null) line.toChar + 1 else line.toChar
    document.edit(document.text.replaceOperation(line.fromChar, end, old ?: ""))
  }
}

/** Ends [codeGeneration] DONE (a stopped one stays STOPPED), takes its Stop button away and shows the review toolbar below its text. */
fun finishGenerationAndRequestReview(changeScope: ChangeScope, pluginScope: PluginScope, codeGeneration: AiCodeGenerationEntity) {
  val generation = codeGeneration.takeIfExists() ?: return
  if (generation.state == GenerationState.GENERATING) generation.state = GenerationState.DONE
  generation.lifetimeRangeMarker.gutterWidgets = null
  val end = generation.range()?.end ?: generation.targetAnchor.offset
  changeScope.newEditorInterline(ReviewGeneratedFragmentInterlineEntity::class, generation.editor, end, Sticky.LEFT, true,
                                 Interline.Binding.BelowLine, true, false, LineBasedHeight(146), false, Interline.Placement.Overlay) {
    this.codeGeneration = generation
  }
}

/**
 * Streams the LLM's answer for [codeGeneration] into its document at its anchor, each new line indented as
 * the generation asks. Ends DONE, or STOPPED when the generation is stopped, with the review shown; STOPPED
 * when cancelled, or ERROR when the request fails.
 */
suspend fun requestAi(pluginScope: PluginScope, client: SuspendableAPIGatewayClient, codeGeneration: AiCodeGenerationEntity) {
  val params = codeGeneration.params
  val documentEntity = codeGeneration.editor.document
  val fileName = documentEntity.getLocationFileAddress()?.name
  val language = documentEntity.languageId?.name
  val text = documentEntity.text
  val caret = codeGeneration.targetAnchor.offset
  val context: suspend (ai.grazie.model.nlp.encoder.TokenCounter, Int) -> String = { _, maxTokens ->
    val budget = (maxTokens.coerceAtLeast(0) * 3L)
    text.substring(maxOf(0, caret - budget / 2), caret) + "<caret>" + text.substring(caret, minOf(text.charsCount(), caret + budget / 2))
  }
  val prompt = when (params) {
    is AiGenerationParams.GenerateCode ->
      if (params.toReplace == null) generateCodePrompt(params.prompt, fileName, language, context)
      else rewriteCodePrompt(params.prompt, fileName, language, params.toReplace, context)
    is AiGenerationParams.GenerateDocumentation -> {
      val task = "write the documentation comment of `${params.name}`, starting with ${params.handler.start}, each line starting with " +
                 "${params.handler.linePrefix.trim()}, ending with ${params.handler.end.trim()}"
      if (params.oldContent == null) generateCodePrompt(task, fileName, language, context)
      else rewriteCodePrompt(task, fileName, language, params.oldContent, context)
    }
  }
  var atLineStart = false
  try {
    client.llm().chat(LLMChatRequest(prompt.model, prompt.messages, temperature = prompt.temperature))
      .filterIsInstance<LLMStreamEvent.Text>()
      .takeWhile { codeGeneration.exists() && codeGeneration.state == GenerationState.GENERATING }
      .collect { event ->
        if (event.choice != 0) return@collect
        val chunk = buildString {
          for (c in event.content) {
            if (atLineStart && c != '\n') append(params.indent)
            append(c)
            atLineStart = c == '\n'
          }
        }
        change {
          val generation = codeGeneration.takeIfExists() ?: return@change
          val at = generation.targetAnchor.offset
          generation.editor.generatedEdit(this, generation.undoGroup) {
            document.edit(document.text.insertOperation(at, chunk))
          }
          val marker = generation.lifetimeRangeMarker
          val start = marker.intervals.intervals.minOfOrNull { it.start } ?: at
          marker.intervals = Intervals.droppingCollapsed<TextAttributesKey>().fromIntervals(listOf(
            Interval(EditorLayoutEntity.nextId.incrementAndGet(), start, generation.targetAnchor.offset, true, true,
                     marker.intervals.intervals.firstOrNull()?.value ?: noria.model.editorScheme.aiGenerated)))
        }
      }
    change { finishGenerationAndRequestReview(this, pluginScope, codeGeneration) }
  }
  catch (e: CancellationException) {
    change { codeGeneration.takeIfExists()?.state = GenerationState.STOPPED }
    throw e
  }
  catch (e: Exception) {
    logger.warn(e) { "Code generation failed" }
    change { codeGeneration.takeIfExists()?.run { state = GenerationState.ERROR; lifetimeRangeMarker.gutterWidgets = null } }
  }
}
