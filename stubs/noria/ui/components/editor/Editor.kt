// Stand-in for the host's editor component data (noria.ui.components.editor): an editor model over a state, editor metadata keys, editor popups.
package noria.ui.components.editor

import andel.editor.Editor
import andel.editor.MutableEditor
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.util.openmap.Key
import kotlinx.coroutines.Deferred
import noria.NoriaContext
import noria.model.ActionOwnerData
import noria.ui.components.PopupFocusPolicy
import noria.ui.components.PopupPlace

/** What an editor view shows and how it is changed. */
interface EditorModel {
  val editor: Editor
  fun mutate(f: MutableEditor.() -> Unit): Deferred<Unit>
}

/** The domain of an editor's drawing metadata. */
interface EditorData

private class DpKey(val name: String) : Key<Dp, EditorData> {
  override fun toString() = name
}

val EditorGutterWidth: Key<Dp, EditorData> = DpKey("EditorGutterWidth")
val LineAreaWidth: Key<Dp, EditorData> = DpKey("LineAreaWidth")
val FoldingsGutterWidth: Key<Dp, EditorData> = DpKey("FoldingsGutterWidth")
val EditorLineHeightKey: Key<Dp, EditorData> = DpKey("EditorLineHeight")
/** The width of the vertical scrollbar's area, in pixels. */
val EditorVerticalScrollbarAreaWidth: Key<Float, EditorData> = object : Key<Float, EditorData> {
  override fun toString() = "EditorVerticalScrollbarAreaWidth"
}

/** The line height of editors: the default text size plus spacing. */
@Composable
fun editorLineHeight(): Dp = 18.dp

/** The height of [lineCount] lines. */
fun editorHeight(lineCount: Int, lineHeight: Dp): Dp = lineHeight * lineCount

/** A popup shown at [offset] of an editor, with its [content]. */
class EditorPopup(
  val offset: Long,
  val origin: String,
  val actionOwnerData: ActionOwnerData? = null,
  val onCloseRequested: () -> Boolean = { true },
  val focusPolicy: PopupFocusPolicy = PopupFocusPolicy.CloseOnUnfocus,
  val popupPlace: PopupPlace = PopupPlace.Bottom,
  val rhizomeBuilder: (() -> Unit)? = null,
  val defaultWidth: Boolean = false,
  val content: @Composable NoriaContext.() -> Unit,
)
