/*
 * Editor callback that removes the text from startOffset to endOffset by applying a delete
 * operation built from the current document text.
 */
package fleet.ai.frontend.editor

import andel.editor.MutableEditor

internal class DeleteRangeEdit(private val startOffset: Long, private val endOffset: Long) : (MutableEditor) -> Unit {
  override fun invoke(editor: MutableEditor) {
    editor.document.edit(editor.document.text.deleteOperation(startOffset, endOffset))
  }
}
