package fleet.ai.frontend.api

import andel.text.Text
import fleet.com.jetbrains.lang.syntax.SyntaxElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.common.document.DocumentEntity
import fleet.frontend.lang.syntaxTree

/**
 * The declarations of a file: classes with their members, functions and fields. [content] starts
 * at the indentation of the declaration's first line, its header is the first [headerLen]
 * characters.
 */
sealed class SyntaxTreeNode {
  abstract val startOffset: Long
  abstract val endOffset: Long

  data class Class(
    val children: List<SyntaxTreeNode>,
    val content: CharSequence,
    val headerLen: Long,
    override val startOffset: Long,
    override val endOffset: Long,
  ) : SyntaxTreeNode()

  data class Function(
    val content: CharSequence,
    val headerLen: Long,
    override val startOffset: Long,
    override val endOffset: Long,
  ) : SyntaxTreeNode()

  data class Field(val declaration: String, override val startOffset: Long, override val endOffset: Long) : SyntaxTreeNode()
}

abstract class AbstractSyntaxTreeNodeCollector<T : Any>(val declarationBeginElements: List<T>) {
  abstract fun collect(node: SyntaxNode, text: Text): SyntaxTreeNode
}

/**
 * Makes [SyntaxTreeNode]s of the declarations among a syntax tree's nodes, by their element types.
 */
class SyntaxTreeContextCollector<T : Any>(
  classBeginElements: List<T>,
  functionBeginElements: List<T>,
  fieldBeginElements: List<T>,
  declarationEndElements: List<T>,
) {
  private val collectors = listOf(
    DefaultClassSyntaxTreeNodeCollector(this, classBeginElements, declarationEndElements),
    DefaultFunctionSyntaxTreeNodeCollector(functionBeginElements, declarationEndElements),
    DefaultFieldSyntaxTreeNodeCollector(fieldBeginElements),
  )

  /**
   * The declaration [node] is, or else the declarations below it; null when there are none.
   */
  fun nodeFromSyntaxNode(node: SyntaxNode, text: Text): List<SyntaxTreeNode>? {
    collectors.firstOrNull { node.type in it.declarationBeginElements }?.let { return listOf(it.collect(node, text)) }
    return node.children().mapNotNull { nodeFromSyntaxNode(it, text) }.flatten().toList().takeIf { it.isNotEmpty() }
  }
}

private val syntaxTreeContextCollector = SyntaxTreeContextCollector(
  listOf(SyntaxElementType.CLASS),
  listOf(SyntaxElementType.FUNCTION),
  listOf(SyntaxElementType.FIELD),
  listOf(SyntaxElementType.LBRACE),
)

/**
 * The indentation of the line that holds [offset], up to it.
 */
fun getLeftIndent(text: CharSequence, offset: Long): String {
  val lineStart = text.lastIndexOf('\n', (offset - 1).toInt()) + 1
  return text.subSequence(lineStart, offset.toInt()).takeWhile { it == ' ' || it == '\t' }.toString()
}

/**
 * The declarations of [document] as one node whose children are the top-level ones; null when
 * the file has none.
 */
fun getSyntaxTreeContext(document: DocumentEntity, fileName: String): SyntaxTreeNode? {
  val text = document.text
  val root = document.syntaxTree()
  val declarations = syntaxTreeContextCollector.nodeFromSyntaxNode(root, text) ?: return null
  return SyntaxTreeNode.Class(declarations, text.charSequence(), 0, root.startOffset, root.endOffset)
}

@JvmName("getSyntaxTreeContextOf")
fun DocumentEntity.getSyntaxTreeContext(filename: String): SyntaxTreeNode? = getSyntaxTreeContext(this, filename)
