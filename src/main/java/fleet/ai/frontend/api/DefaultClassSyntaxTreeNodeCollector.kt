/*
 * Turns a class syntax node into a SyntaxTreeNode.Class that holds its source text with leading
 * indentation, its start and end offsets, and a length measured from the indented start. Child
 * nodes go through the shared collector, so nested members are collected recursively. When no
 * child marks the declaration end, children are dropped and the whole node counts toward that
 * length.
 */
package fleet.ai.frontend.api

import andel.text.Text
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.length

class DefaultClassSyntaxTreeNodeCollector<T : Any>(
  val collector: SyntaxTreeContextCollector<T>,
  declarationBeginElements: List<T>,
  private val declarationEndElements: List<T>,
) : AbstractSyntaxTreeNodeCollector<T>(declarationBeginElements) {

  override fun collect(node: SyntaxNode, text: Text): SyntaxTreeNode.Class {
    val indentOfNode = getLeftIndent(text.charSequence(), node.startOffset)
    val rawContent = text.charSequence(node.startOffset - indentOfNode.length, node.endOffset)

    val nodeOfDeclarationEnd = node.findFirstChild { it.type in declarationEndElements }
    return if (nodeOfDeclarationEnd == null) {
      SyntaxTreeNode.Class(emptyList(), rawContent, indentOfNode.length + node.length, node.startOffset, node.endOffset)
    }
    else {
      // Example: an indent of 4, a node at offset 100 and an end element at offset 130 give 34,
      // the span up to the end element within rawContent.
      SyntaxTreeNode.Class(
        node.children().mapNotNull { collector.nodeFromSyntaxNode(it, text) }.flatten().toList(),
        rawContent,
        nodeOfDeclarationEnd.startOffset - node.startOffset + indentOfNode.length,
        node.startOffset,
        node.endOffset,
      )
    }
  }

}
