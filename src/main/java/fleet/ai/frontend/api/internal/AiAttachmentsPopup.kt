package fleet.ai.frontend.api.internal

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.EditorPopup

/**
 * The popup of the chat input that offers mentions (after "@") and commands (after a leading "/"): [editorPopup] is
 * the popup for the current [Position], null while it is closed.
 */
class AiAttachmentsPopup(val editorPopup: Cell<EditorPopup?>, private val positionState: StateCell<Position?>) {
  /** What is being completed: the typed [prefix] after the "@" or "/" at [startOffset]. */
  data class Position(val startOffset: Long, val prefix: String, val type: Type)

  enum class Type { Mention, Command }

  @Composable
  fun Content(modifier: Modifier = Modifier) {
    val popup = editorPopup.value ?: return
    Box(modifier) { popup.content(NoriaContext) }
  }

  fun showMentions(atSignOffset: Int, prefix: String) = positionState.update { Position(atSignOffset.toLong(), prefix, Type.Mention) }

  fun showCommands(slashOffset: Int, prefix: String) = positionState.update { Position(slashOffset.toLong(), prefix, Type.Command) }

  fun hide() = positionState.update { null }
}
