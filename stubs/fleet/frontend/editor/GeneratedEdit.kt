// Stand-in for the host platform's editor edits (fleet.frontend.editor): an edit of an editor's document and carets, in a change, moving the document's anchors.
package fleet.frontend.editor

import andel.editor.Caret
import andel.editor.MutableDocument
import andel.editor.MutableEditor
import andel.editor.replaceRange
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.setDocumentText
import fleet.common.document.shiftAnchors

/** The document of an edit in progress; [entity] is the document being edited. */
class EditedDocument(val entity: DocumentEntity, private val editor: MutableEditor) : MutableDocument {
  internal val edits = mutableListOf<Pair<TextRange, Int>>()
  override val text: Text get() = editor.text
  override fun edit(operation: Operation) =
    replaceRange(TextRange(operation.offset, operation.offset + operation.old.length), operation.new)
  override fun replaceRange(range: TextRange, replacement: CharSequence) {
    editor.replaceRange(range, replacement)
    edits.add(range to replacement.length)
  }
}

/** Runs [f] on this editor's text and carets and stores the result; the edit joins the undo group [undoGroup]. */
fun EditorEntity.generatedEdit(changeScope: ChangeScope, undoGroup: Any?, f: MutableEditor.() -> Unit) {
  val entity = document
  val editor = object : MutableEditor {
    override var text: Text = entity.text
    override var caretList: List<Caret> = carets
    override val document = EditedDocument(entity, this)
  }
  editor.f()
  changeScope.setDocumentText(entity, editor.text)
  changeScope.update(this) { it[EditorEntity.CaretsAttr] = editor.caretList }
  editor.document.edits.forEach { (range, length) -> changeScope.shiftAnchors(entity, range, length) }
}
