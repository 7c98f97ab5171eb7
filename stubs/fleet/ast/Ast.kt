// Stand-in for the host platform's syntax trees of an edit (fleet.ast): the tree of the text being edited and nodes paired with an aspect.
package fleet.ast

import andel.editor.MutableEditor
import fleet.com.jetbrains.lang.syntax.BraceTreeBuilder
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** A syntax node seen through an aspect of its kind. */
interface NodeWithAspect<A> {
  val node: SyntaxNode
  val aspect: A
}

/** The syntax tree of the text being edited, built from that text. */
fun MutableEditor.getActualAstAtOffset(offset: Long): SyntaxNode? = BraceTreeBuilder.build(text.charSequence())
