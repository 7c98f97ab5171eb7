// Stand-in for the host platform's symbol search (fleet.frontend.code.symbols): the declarations of a document's tree whose names match.
package fleet.frontend.code.symbols

import andel.text.TextRange
import fleet.api.FileDescriptor
import fleet.api.Location
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.components.TextMatcher
import fleet.common.document.DocumentEntity
import fleet.common.document.getLocationFileAddress
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.getAspectMap
import fleet.frontend.lang.syntaxTree
import fleet.kernel.uid
import fleet.protocol.code.symbols.WorkspaceSymbol

/** Up to [limit] declarations of this document whose names [matcher] matches, in text order. */
fun DocumentEntity.getDocumentSymbols(matcher: TextMatcher, limit: Int): List<WorkspaceSymbol> {
  val aspects = getAspectMap(PresentableNodeAspect.Id)
  val file = getLocationFileAddress()?.let { FileDescriptor.Address(it) } ?: FileDescriptor.Document(uid)
  fun walk(node: SyntaxNode): Sequence<SyntaxNode> = sequenceOf(node) + node.childList.asSequence().flatMap(::walk)
  return walk(syntaxTree()).mapNotNull { node ->
    val name = aspects[node.type]?.name(node)?.takeIf { it.isNotBlank() && matcher.matchedRanges(it).isNotEmpty() } ?: return@mapNotNull null
    WorkspaceSymbol(name, Location(file, TextRange(node.startOffset, node.endOffset)))
  }.take(limit).toList()
}
