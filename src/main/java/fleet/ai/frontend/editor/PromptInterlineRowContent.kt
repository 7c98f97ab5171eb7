/*
 * Composable row drawn for an inline AI prompt: a gutter-width area with end-aligned content, an
 * indent gap, then a fixed-width prompt input. Parameters from a previous GenerateCode generation
 * seed the input's durable text state. They are also passed, with the editor context, to the
 * PromptSubmit send handler.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import andel.text.TextRange
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.frontend.ui.db.durableState
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorGutterWidth
import noria.ui.components.textInputModel
import noria.ui.withModifier

internal class PromptInterlineRowContent(
  private val meta: BoundedOpenMap<EditorData, Any>,
  private val promptInterline: PromptInterlineEntity,
  private val oldCodeGeneration: AiCodeGenerationEntity?,
  private val pluginScope: PluginScope,
  private val selectionToRewrite: TextRange?,
  private val editor: EditorEntity,
  private val session: UID,
  private val reporter: AiReports.AiEditorReporter,
  private val undoGroup: AiUndoGroupKey,
  private val interline: EntityBasedInterline,
  private val lineHeight: Dp,
) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    Row(Modifier.fillMaxHeight(), clip = true) {
      // Matches the editor gutter width, or 0.dp when meta has no EditorGutterWidth.
      withModifier(Modifier.width(meta[EditorGutterWidth] ?: 0.dp)) { EndAlignedRowContent(meta)(this) }
      IndentGap(promptInterline.indent)

      // Null when there is no previous generation or its params are not a GenerateCode request.
      val generationParams = (oldCodeGeneration?.params as? AiGenerationParams.GenerateCode)

      // The state is keyed to this interline entity and its eid, so each prompt interline keeps
      // its own text; the initial value is built from generationParams.
      val inputState = durableState(promptInterline, "inline ai prompt text input state ${promptInterline.eid}") {
        InitialPromptInputState(generationParams)()
      }

      val model = textInputModel(inputState, onSend = PromptSubmit(
        pluginScope = pluginScope,
        selectionToRewrite = selectionToRewrite,
        oldCodeGeneration = oldCodeGeneration,
        editor = editor,
        promptInterline = promptInterline,
        session = session,
        reporter = reporter,
        undoGroup = undoGroup,
        generationParams = generationParams,
      ))

      // Sets the interline's height from lineHeight and PROMPT_INTERLINE_HEIGHT_RATIO on each
      // composition of this row.
      updateInterlineHeight(pluginScope, interline, PROMPT_INTERLINE_HEIGHT_RATIO, lineHeight)

      // The input area has a fixed 440.dp width, whatever the editor's width.
      withModifier(Modifier.width(440.dp)) { PromptInputContent(
        model = model,
        selectionToRewrite = selectionToRewrite,
        oldCodeGeneration = oldCodeGeneration,
      )(this) }
    }
  }
}
