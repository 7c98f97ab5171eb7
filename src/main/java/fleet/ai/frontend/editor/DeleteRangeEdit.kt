package fleet.ai.frontend.editor

import andel.editor.MutableEditor

/**
 * Captures the range up front so the deletion can be applied later to any editor.
 */
internal class DeleteRangeEdit(private val startOffset: Long, private val endOffset: Long) : (MutableEditor) -> Unit {
  override fun invoke(generatedEdit: MutableEditor) {
    // The delete operation is built from that editor's current text.
    generatedEdit.document.edit(generatedEdit.document.text.deleteOperation(startOffset, endOffset))
  }
}
