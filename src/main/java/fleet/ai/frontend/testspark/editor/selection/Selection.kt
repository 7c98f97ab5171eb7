/*
 * Finds candidate code ranges around the caret. It takes the AST at the caret offset and walks the
 * nodes found at that offset. It keeps nodes whose language aspect gives a presentation and
 * returns their non-empty ranges, shortest first, as SymbolLocations. If no AST or root is
 * available, it returns one location that spans the whole document.
 */
package fleet.ai.frontend.testspark.editor.selection

import andel.text.TextRange

import fleet.api.SymbolLocation
import fleet.api.workspace.document.LanguageId
import fleet.ast.AST
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendantsByOffset
import fleet.common.document.DocumentEntity
import fleet.common.document.getLanguageId
import fleet.frontend.lang.NonPresentableNode
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.astAtOffset
import fleet.frontend.lang.symbols.nodeToAspect

suspend fun findAppropriateTargets(document: DocumentEntity,
                                   primaryCaretOffset: Long): List<SymbolLocation> {
  val wholeFile = TextRange(0, document.text.charsCount())
  return astAtOffset(document, primaryCaretOffset)
    ?.actualAst?.root()
    ?.let { rootNode ->
      val languageAspects = nodeToAspect(document)
      rootNode
        .descendantsByOffset(primaryCaretOffset)
        .filter { node ->
          val presentableNode = languageAspects[node.language as? LanguageId
                                                ?: getLanguageId(document)]?.invoke(node)
          presentableNode != NonPresentableNode && presentableNode?.presentation(node) != null
        }
        .map { node -> node.textRange }
        .filterNot { range -> range.isEmpty() }
        .sortedBy { r -> r.length }
        .map { r -> SymbolLocation(document = document, rangeComputation = { r }) }
        .toList()
    } ?: listOf(SymbolLocation(document = document, rangeComputation = { wholeFile }))
}
