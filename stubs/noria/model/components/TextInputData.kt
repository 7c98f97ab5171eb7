// Stand-in for the host's text input model (noria.model.components): an input's text and carets as a small editor state.
package noria.model.components

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.editor.SimpleEditorState
import noria.ui.components.TextInputMode

data class TextInputData(
  val editor: SimpleEditorState = SimpleEditorState(""),
  val mode: TextInputMode = TextInputMode.SingleLine,
  val softWrap: Boolean = false,
) {
  val content: String get() = editor.text.toString()
  val caretOffset: Long get() = editor.caretList.firstOrNull()?.position?.offset ?: content.length.toLong()

  fun withContent(text: String): TextInputData = withContent(text, text.length.toLong())

  fun clear(): TextInputData = copy(editor = SimpleEditorState(""))

  /** The input holding [text]: the inlays (mentions) move with the text around them; those in a removed span go. */
  fun withContent(text: String, caret: Long): TextInputData {
    val start = content.commonPrefixWith(text).length
    val end = content.length - content.drop(start).commonSuffixWith(text.drop(start)).length
    val delta = text.length - content.length
    val inlays = editor.editorLayout.inlays.let { all ->
      all.fromIntervals(all.asIterable().filter { it.start <= start || it.start >= end }.map { if (it.start > start) it.copy(start = it.start + delta, end = it.end + delta) else it })
    }
    return copy(editor = SimpleEditorState(andel.text.Text(text), listOf(Caret(CaretPosition(caret))), editor.editorLayout.copy(inlays = inlays)))
  }
}

/** How far a scroll moves to reach its target. */
enum class ScrollKind { Exact, Minimal }

/** The path of a tree's item: the keys from the root down. */
data class TreePath(val keys: List<Any?>) {
  val last: Any? get() = keys.lastOrNull()
  operator fun plus(key: Any?) = TreePath(keys + key)
}
