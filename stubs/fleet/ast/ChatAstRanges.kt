// Stand-in for the host platform's syntax trees of an edit (fleet.ast): the text range of a node.
package fleet.ast

import andel.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun SyntaxNode.getTextRange(): TextRange = TextRange(startOffset, endOffset)

val SyntaxNode.textRange: TextRange
  @JvmName("textRangeOf") get() = getTextRange()

/** A syntax tree, by its root node. */
typealias AST = SyntaxNode
