package fleet.ai.frontend.functions

import fleet.ai.frontend.api.SyntaxTreeNode

/**
 * The innermost node at [offset] that [predicate] accepts. Blank text before a declaration, such
 * as its indentation, counts as part of it.
 */
@JvmName("findNodeIn")
fun SyntaxTreeNode.findNode(offset: Long, predicate: (SyntaxTreeNode) -> Boolean): SyntaxTreeNode? {
  val child = (this as? SyntaxTreeNode.Class)?.let { parent ->
    // The class's content ends at its end offset.
    val contentStart = parent.endOffset - parent.content.length
    parent.children.firstOrNull {
      offset < it.endOffset && (offset >= it.startOffset ||
        parent.content.subSequence((offset - contentStart).toInt().coerceAtLeast(0), (it.startOffset - contentStart).toInt()).isBlank())
    }
  }
  return child?.findNode(offset, predicate) ?: takeIf(predicate)
}

fun findNode(root: SyntaxTreeNode, offset: Long, predicate: (SyntaxTreeNode) -> Boolean): SyntaxTreeNode? =
  root.findNode(offset, predicate)

/**
 * An outline of the declarations: headers of classes and functions, with the functions' bodies
 * only when [withBodies], and fields whole.
 */
@JvmName("formattedContextOf")
fun SyntaxTreeNode.getFormattedContext(withBodies: Boolean = false): String = when (this) {
  is SyntaxTreeNode.Class -> {
    val header = content.subSequence(0, headerLen.toInt().coerceAtMost(content.length)).trim()
    val members = children.joinToString("\n") { it.getFormattedContext(withBodies) }
    if (header.isEmpty()) members else "$header {\n${members.prependIndent("  ")}\n}"
  }
  is SyntaxTreeNode.Function ->
    if (withBodies) content.toString().trimIndent()
    else content.subSequence(0, headerLen.toInt().coerceAtMost(content.length)).trim().toString() + " { ... }"
  is SyntaxTreeNode.Field -> declaration
}

fun getFormattedContext(root: SyntaxTreeNode, withBodies: Boolean = false): String = root.getFormattedContext(withBodies)
