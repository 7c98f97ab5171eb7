// Stand-in for the host platform's document editing (fleet.frontend.document): applies edits to a document's text in a change.
package fleet.frontend.document

import andel.editor.MutableDocument
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity
import fleet.common.document.setDocumentText

/** Runs [f] on [this] document's text and stores the edited text. */
fun DocumentEntity.mutate(changeScope: ChangeScope, f: MutableDocument.(MutableDocument) -> Unit) {
  val document = object : MutableDocument {
    override var text: Text = this@mutate.text

    override fun edit(operation: Operation) {
      replaceRange(TextRange(operation.offset, operation.offset + operation.old.length), operation.new)
    }

    override fun replaceRange(range: TextRange, replacement: CharSequence) {
      text = text.replace(range, replacement)
    }
  }
  document.f(document)
  changeScope.setDocumentText(this, document.text)
}
