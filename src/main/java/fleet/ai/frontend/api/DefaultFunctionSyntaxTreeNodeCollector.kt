/*
 * Turns a function syntax node into a SyntaxTreeNode.Function with its indented source text, its
 * offsets, and a length from the indented start up to the first child whose type is in
 * declarationEndElements.
 */
package fleet.ai.frontend.api

import andel.text.Text
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.length

class DefaultFunctionSyntaxTreeNodeCollector<T : Any>(
  declarationBeginElements: List<T>,
  private val declarationEndElements: List<T>,
) : AbstractSyntaxTreeNodeCollector<T>(declarationBeginElements) {

  override fun collect(node: SyntaxNode, text: Text): SyntaxTreeNode.Function {
    val indentOfNode = getLeftIndent(text.charSequence(), node.startOffset)
    val rawContent = text.charSequence(node.startOffset - indentOfNode.length, node.endOffset)

    val nodeOfDeclarationEnd = node.findFirstChild { it.type in declarationEndElements }
    return if (nodeOfDeclarationEnd == null) {
      // With no end child, the length covers the indent plus the whole node; for example, an
      // indent of 2 and a node length of 40 give 42.
      SyntaxTreeNode.Function(rawContent, indentOfNode.length + node.length, node.startOffset, node.endOffset)
    }
    else {
      SyntaxTreeNode.Function(
        rawContent,
        nodeOfDeclarationEnd.startOffset - node.startOffset + indentOfNode.length,
        node.startOffset,
        node.endOffset,
      )
    }
  }

}
