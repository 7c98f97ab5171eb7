// Stand-in for the host platform's indenting (fleet.frontend.lang.indent): a line's indent, the indent the brace blocks around an offset ask for, a new line.
package fleet.frontend.lang.indent

import andel.editor.MutableDocument
import andel.editor.MutableEditor
import andel.text.Text
import andel.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.languageId
import fleet.frontend.editor.EditedDocument
import fleet.frontend.lang.IndentingMode

/** The whitespace that starts the line holding [offset]. */
fun Text.currentLineIndent(offset: Long): String =
  lineAtCharOffset(offset).asCharSequence().takeWhile { it == ' ' || it == '\t' }.toString()

/** Indents by [unit] per brace block. */
class Indenter(val unit: String)

/** A document in a known language gets an indenter whose unit is the document's smallest indent (4 spaces when it has none). */
val MutableDocument.indenter: Indenter?
  get() = (this as? EditedDocument)?.entity?.languageId?.let {
    val smallest = text.toString().lineSequence().filter { it.isNotBlank() }.map { line -> line.takeWhile { it == ' ' }.length }.filter { it > 0 }.minOrNull()
    Indenter(" ".repeat(smallest ?: 4))
  }

/** The indent for the line at [offset]: one [indenter] unit per brace block that opened before it. */
fun desiredIndent(offset: Long, document: MutableDocument, ast: SyntaxNode, indenter: Indenter, mode: IndentingMode): String {
  var depth = 0
  var node: SyntaxNode? = ast
  while (node != null) {
    node = node.childList.firstOrNull { child ->
      val open = child.childList.firstOrNull { it.type == SyntaxElementType.LBRACE }
      open != null && open.startOffset < offset && offset < child.endOffset
    }?.also { depth++ }
  }
  return indenter.unit.repeat(depth)
}

/** Breaks the line at the primary caret, keeping the line's indent; the caret goes to the new line. */
fun MutableEditor.newLine(undoGroup: Any?) {
  val offset = caretList.first().offset
  document.replaceRange(TextRange(offset, offset), "\n" + text.currentLineIndent(offset))
}
