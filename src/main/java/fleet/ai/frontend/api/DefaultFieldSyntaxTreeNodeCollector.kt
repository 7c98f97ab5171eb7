/*
 * Builds a SyntaxTreeNode.Field from the node text with its left indentation prepended, so
 * trimIndent strips the common indent evenly from all lines of a multi-line declaration.
 */
package fleet.ai.frontend.api

import andel.text.Text
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class DefaultFieldSyntaxTreeNodeCollector<T : Any>(
  declarationBeginElements: List<T>,
) : AbstractSyntaxTreeNodeCollector<T>(declarationBeginElements) {

  override fun collect(node: SyntaxNode, text: Text): SyntaxTreeNode.Field {
    val indentOfNode = getLeftIndent(text.charSequence(), node.startOffset)

    val declaration = indentOfNode + node.text
    return SyntaxTreeNode.Field(declaration.trimIndent(), node.startOffset, node.endOffset)
  }

}
