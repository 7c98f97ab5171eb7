// Stand-in for the host platform's language support (fleet.frontend.lang): sets a document's language from its file name and builds its syntax tree from its text.
package fleet.frontend.lang

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import fleet.api.name
import fleet.com.jetbrains.lang.syntax.BraceTreeBuilder
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentCodeProfileEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.getLocationFileAddress
import fleet.frontend.language.languageByFileName

/** Gives [document] its code profile: the language told by its file name (none for a document without a file). */
fun ChangeScope.initSyntax(document: DocumentEntity) {
  val language = document.getLocationFileAddress()?.name?.let { languageByFileName(it) }
  val profile = entity(DocumentCodeProfileEntity.DocumentAttr, document)
  if (profile == null) {
    new(DocumentCodeProfileEntity) {
      it[DocumentCodeProfileEntity.DocumentAttr] = document
      if (language != null) it[DocumentCodeProfileEntity.LanguageAttr] = language
    }
  }
}

/** The syntax tree of the document's current text. */
fun DocumentEntity.syntaxTree(): SyntaxNode = BraceTreeBuilder.build(text.charSequence())
