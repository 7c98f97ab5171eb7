// Stand-in for the host platform's language registry (fleet.frontend.language): the language of a document being edited.
package fleet.frontend.language

import andel.editor.MutableDocument
import fleet.api.workspace.document.LanguageId
import fleet.common.document.languageId as documentLanguageId
import fleet.frontend.editor.EditedDocument

val MutableDocument.languageId: LanguageId?
  get() = (this as? EditedDocument)?.entity?.documentLanguageId
