/*
 * Within a change scope, creates an editor for the document only when the document still exists
 * and none of its editors belongs to the current user. A missing document yields false, so nothing
 * is created.
 */
package fleet.ai.frontend.view

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.common.document.DocumentEntity
import fleet.common.document.editors
import fleet.frontend.editor.createEditor
import fleet.frontend.user.currentUser
import fleet.frontend.user.user

private class AiChatInputCreateEditorHandler(private val document: DocumentEntity) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    document.let { documentEntity ->
      if (documentEntity.exists()) {
        val editors = documentEntity.editors
        // none is true for a document with no editors, so an editor is created in that case.
        editors.none { editor -> editor.user == currentUser() }
      }
      else {
        false
      }
    }.takeIf { b -> b }?.let {
      changeScope.createEditor(document, emptyList())
    }
  }

}
