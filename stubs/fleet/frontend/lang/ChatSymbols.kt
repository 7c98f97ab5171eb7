// Stand-in for the host platform's language support (fleet.frontend.lang): the tree at an offset, and the aspect of nodes that show no symbol.
package fleet.frontend.lang

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.DocumentEntity

fun DocumentEntity.astAtOffset(offset: Long): AstAtOffset? = astAtOffset(this, offset)

/** The aspect of nodes that are no symbol (blocks, the file). */
object NonPresentableNode : PresentableNodeAspect {
  override fun name(node: SyntaxNode): String = ""
  override fun presentation(node: SyntaxNode): String? = null
}
