// Stand-in for the host platform's syntax trees (fleet.com.jetbrains.lang.syntax): nodes with a type and a range, built from the text by BraceTreeBuilder.
package fleet.com.jetbrains.lang.syntax

/** The kinds of node the brace tree holds; COMMENT is a declaration's documentation comment, TEXT any other text of a node. */
enum class SyntaxElementType { FILE, CLASS, FUNCTION, FIELD, BLOCK, LBRACE, RBRACE, COMMENT, TEXT }

class SyntaxNode(
  val type: Any,
  val startOffset: Long,
  val endOffset: Long,
  private val source: CharSequence,
  children: List<SyntaxNode> = emptyList(),
) {
  var parent: SyntaxNode? = null
    private set
  val childList: List<SyntaxNode> = children.onEach { it.parent = this }
  val text: String get() = source.subSequence(startOffset.toInt(), endOffset.toInt()).toString()
  /** The language of the node where it differs from its document's: never, in these trees. */
  val language: Any? get() = null

  override fun toString(): String = "$type[$startOffset, $endOffset)"
}

val SyntaxNode.length: Long get() = endOffset - startOffset

fun SyntaxNode.children(): Sequence<SyntaxNode> = childList.asSequence()

fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = childList.firstOrNull(predicate)

fun SyntaxNode.ancestors(): Sequence<SyntaxNode> = generateSequence(parent) { it.parent }

/** The nodes containing [offset], from the outermost below this one to the innermost. */
fun SyntaxNode.descendantsByOffset(offset: Long): Sequence<SyntaxNode> =
  generateSequence(childList.firstOrNull { offset >= it.startOffset && offset < it.endOffset }) { node ->
    node.childList.firstOrNull { offset >= it.startOffset && offset < it.endOffset }
  }

fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? = descendantsByOffset(offset).lastOrNull()
