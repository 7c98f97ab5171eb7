// Stand-in for the host platform's symbol aspects (fleet.frontend.lang.symbols): which nodes of a document's tree are symbols.
package fleet.frontend.lang.symbols

import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity
import fleet.common.document.languageId
import fleet.frontend.lang.NonPresentableNode
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.getAspectMap

/** For the document's language: the aspect of each node (declarations are symbols, other nodes are not). */
fun nodeToAspect(document: DocumentEntity): Map<LanguageId?, (SyntaxNode) -> PresentableNodeAspect?> {
  val aspects = getAspectMap(PresentableNodeAspect.Id)
  return mapOf(document.languageId to { node: SyntaxNode -> aspects[node.type] ?: NonPresentableNode })
}
