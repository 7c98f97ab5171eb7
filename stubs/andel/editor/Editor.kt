// Stand-in for the host platform's editor state (andel.editor): a text with carets, changed through mutate.
package andel.editor

import andel.text.Text
import andel.text.TextRange

data class CaretPosition(val offset: Long, val selectionStart: Long = offset, val selectionEnd: Long = offset)

data class Caret(val position: CaretPosition, val id: Long = 0) {
  val offset: Long get() = position.offset
  val selection: TextRange get() = TextRange(position.selectionStart, position.selectionEnd)
  fun hasSelection(): Boolean = !selection.isEmpty()
  fun move(position: CaretPosition): Caret = copy(position = position)
}

interface Editor {
  val text: Text
  val caretList: List<Caret>
}

interface MutableEditor : Editor {
  override var text: Text
  override var caretList: List<Caret>

  /** The edited text as a document; its edits shift the carets. */
  val document: MutableDocument get() = EditorDocument(this)
}

private class EditorDocument(private val editor: MutableEditor) : MutableDocument {
  override val text: Text get() = editor.text
  override fun edit(operation: andel.operation.Operation) =
    replaceRange(TextRange(operation.offset, operation.offset + operation.old.length), operation.new)
  override fun replaceRange(range: TextRange, replacement: CharSequence) = editor.replaceRange(range, replacement)
}

/** Moves each caret where [f] says; a caret [f] maps to null is removed. */
fun MutableEditor.moveAllCarets(f: (Caret) -> Caret?) {
  caretList = caretList.mapNotNull(f).ifEmpty { caretList.take(1) }
}

enum class EditorScrollKind { Smallest, Center }

val Editor.carets: List<Caret> get() = caretList
val Editor.primaryCaret: Caret get() = caretList.first()

fun MutableEditor.removeCarets(toRemove: Collection<Caret>) {
  val left = caretList.filter { it !in toRemove }
  caretList = left.ifEmpty { caretList.take(1) }
}

/** Replaces [range] with [replacement], shifting the carets after it. */
fun MutableEditor.replaceRange(range: TextRange, replacement: CharSequence) {
  text = text.replace(range, replacement)
  val delta = replacement.length - range.length
  fun shift(o: Long) = if (o >= range.end) o + delta else if (o > range.start) range.start + replacement.length else o
  caretList = caretList.map { c ->
    c.move(CaretPosition(shift(c.offset), shift(c.position.selectionStart), shift(c.position.selectionEnd)))
  }
}

fun MutableEditor.insertText(offset: Long, s: CharSequence) = replaceRange(TextRange(offset, offset), s)
fun MutableEditor.deleteText(from: Long, to: Long) = replaceRange(TextRange(from, to), "")

data class SimpleEditorState(
  override val text: Text,
  override val caretList: List<Caret> = listOf(Caret(CaretPosition(0))),
  val editorLayout: SimpleEditorLayout = SimpleEditorLayout(),
) : Editor {
  constructor(text: String) : this(Text(text))

  /** The edited document: its text. */
  val document: SimpleDocument get() = SimpleDocument(text)
}

/** The state after [f]'s changes. */
fun SimpleEditorState.mutate(f: MutableEditor.() -> Unit): SimpleEditorState {
  val state = this
  val editor = object : MutableEditor {
    override var text: Text = state.text
    override var caretList: List<Caret> = state.caretList
  }
  editor.f()
  return SimpleEditorState(editor.text, editor.caretList, editorLayout)
}

/** A document being edited: its text with the edits made so far. */
interface MutableDocument {
  val text: Text
  fun edit(operation: andel.operation.Operation)
  fun replaceRange(range: TextRange, replacement: CharSequence)
}
