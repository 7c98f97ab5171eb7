// Stand-in for the host platform's parsers (fleet.com.jetbrains.lang.syntax): builds a syntax tree from the text itself, a declaration being a statement that opens a brace block, with the nested blocks and fields as children.
package fleet.com.jetbrains.lang.syntax

object BraceTreeBuilder {
  private val classWords = setOf("class", "interface", "object", "enum", "struct", "trait", "record", "namespace", "module", "impl", "protocol", "extension")
  private val functionWords = setOf("fun", "def", "function", "func", "fn", "constructor", "init")
  private val controlWords = setOf("if", "else", "for", "while", "do", "switch", "when", "try", "catch", "finally", "return", "synchronized", "foreach", "using", "lock", "unsafe", "loop", "match", "static")
  private val fieldWords = setOf("val", "var", "let", "const", "field", "property")
  private val skippedWords = setOf("import", "package", "using", "include", "return", "throw", "@", "#", "//", "*", "/*")

  private class Open(val type: SyntaxElementType, val start: Int) {
    val children = ArrayList<SyntaxNode>()
  }

  fun build(text: CharSequence): SyntaxNode {
    val stack = ArrayList<Open>().apply { add(Open(SyntaxElementType.FILE, 0)) }
    var stmtStart = -1 // where the statement being read began, -1 between statements
    var prevStmtStart = -1 // a finished statement that may own a "{" on the next line
    var parenDepth = 0
    var inBlockComment = false
    var lineStart = 0
    while (lineStart <= text.length) {
      val lineEnd = text.indexOf('\n', lineStart).let { if (it < 0) text.length else it }
      var segmentStart = lineStart // where the text after the last brace on this line begins
      var i = lineStart
      var quote: Char? = null
      while (i < lineEnd) {
        val c = text[i]
        when {
          inBlockComment -> if (c == '*' && i + 1 < lineEnd && text[i + 1] == '/') { inBlockComment = false; i++ }
          quote != null -> if (c == '\\') i++ else if (c == quote) quote = null
          c == '"' || c == '\'' || c == '`' -> quote = c
          c == '/' && i + 1 < lineEnd && text[i + 1] == '/' -> i = lineEnd
          c == '/' && i + 1 < lineEnd && text[i + 1] == '*' -> { inBlockComment = true; i++ }
          c == '(' || c == '[' -> parenDepth++
          c == ')' || c == ']' -> parenDepth = maxOf(0, parenDepth - 1)
          c == '{' -> {
            val ownStart = firstNonBlank(text, segmentStart, i)
            val start = when {
              stmtStart >= 0 -> stmtStart
              ownStart < i -> ownStart
              prevStmtStart >= 0 -> prevStmtStart
              else -> i
            }
            // A statement read on an earlier line now owns this block: it is not a leaf of its own.
            if (start == prevStmtStart) stack.last().children.removeAll { it.startOffset == start.toLong() }
            val header = text.subSequence(start, i).toString()
            stack.add(Open(classify(header, stack.last().type, true) ?: SyntaxElementType.BLOCK, start))
            stack.last().children.add(SyntaxNode(SyntaxElementType.LBRACE, i.toLong(), i + 1L, text))
            stmtStart = -1; prevStmtStart = -1; parenDepth = 0; segmentStart = i + 1
          }
          c == '}' -> {
            if (stmtStart >= 0) addLeaf(stack.last(), text, stmtStart, lastNonBlank(text, stmtStart, i))
            if (stack.size > 1) {
              val open = stack.removeAt(stack.size - 1)
              open.children.add(SyntaxNode(SyntaxElementType.RBRACE, i.toLong(), i + 1L, text))
              stack.last().children.add(SyntaxNode(open.type, open.start.toLong(), i + 1L, text, open.children))
            }
            stmtStart = -1; prevStmtStart = -1; parenDepth = 0; segmentStart = i + 1
          }
          !c.isWhitespace() && stmtStart < 0 -> stmtStart = i
        }
        i++
      }
      // A statement ends with its line unless brackets are still open or the line asks for more.
      val tail = text.subSequence(segmentStart, lineEnd).trim()
      if (stmtStart >= 0 && parenDepth == 0 && !inBlockComment && tail.isNotEmpty() &&
          tail.last() !in ",(=+-*/&|.:" && !tail.endsWith("->")) {
        addLeaf(stack.last(), text, stmtStart, lastNonBlank(text, stmtStart, lineEnd))
        prevStmtStart = if (tail.endsWith(";")) -1 else stmtStart
        stmtStart = -1
      }
      lineStart = lineEnd + 1
    }
    while (stack.size > 1) {
      val open = stack.removeAt(stack.size - 1)
      stack.last().children.add(SyntaxNode(open.type, open.start.toLong(), text.length.toLong(), text, open.children))
    }
    return complete(SyntaxNode(SyntaxElementType.FILE, 0, text.length.toLong(), text, stack[0].children), text)
  }

  /**
   * [node] as a parser gives it: a declaration starts with the documentation comment above it, and the text
   * between children is a TEXT leaf, so each offset inside a node falls in one of its leaves.
   */
  private fun complete(node: SyntaxNode, text: CharSequence): SyntaxNode {
    if (node.type == SyntaxElementType.LBRACE || node.type == SyntaxElementType.RBRACE) return node
    val children = node.childList.map { complete(it, text) }
    val commentEnd = lastNonBlank(text, 0, node.startOffset.toInt())
    val commentStart = text.lastIndexOf("/**", commentEnd - 2)
    val comment = if (node.type in setOf(SyntaxElementType.CLASS, SyntaxElementType.FUNCTION, SyntaxElementType.FIELD) &&
                      text.startsWith("*/", commentEnd - 2) && commentStart >= 0 && text.indexOf("*/", commentStart) == commentEnd - 2)
      SyntaxNode(SyntaxElementType.COMMENT, commentStart.toLong(), commentEnd.toLong(), text) else null
    val filled = ArrayList<SyntaxNode>()
    var at = comment?.startOffset ?: node.startOffset
    for (child in listOfNotNull(comment) + children) {
      if (child.startOffset > at) filled.add(SyntaxNode(SyntaxElementType.TEXT, at, child.startOffset, text))
      filled.add(child)
      at = child.endOffset
    }
    if (node.endOffset > at) filled.add(SyntaxNode(SyntaxElementType.TEXT, at, node.endOffset, text))
    return SyntaxNode(node.type, comment?.startOffset ?: node.startOffset, node.endOffset, text, filled)
  }

  /** A statement without a block becomes a leaf when it declares a function, a class or a field. */
  private fun addLeaf(parent: Open, text: CharSequence, start: Int, end: Int) {
    if (end <= start) return
    val type = classify(text.subSequence(start, end).toString(), parent.type, false) ?: return
    parent.children.add(SyntaxNode(type, start.toLong(), end.toLong(), text))
  }

  private fun classify(header: String, parentType: SyntaxElementType, opensBlock: Boolean): SyntaxElementType? {
    val code = header.trim()
    if (skippedWords.any { code.startsWith(it) }) return if (opensBlock) SyntaxElementType.BLOCK else null
    val words = Regex("[A-Za-z_][A-Za-z0-9_]*").findAll(code.substringBefore('(').substringBefore('=')).map { it.value }.toList()
    val first = words.firstOrNull() ?: return if (opensBlock) SyntaxElementType.BLOCK else null
    val inClassBody = parentType == SyntaxElementType.CLASS || parentType == SyntaxElementType.FILE
    return when {
      first in controlWords && !(first == "static" && words.size > 1) -> if (opensBlock) SyntaxElementType.BLOCK else null
      words.any { it in classWords } -> SyntaxElementType.CLASS
      words.any { it in functionWords } -> SyntaxElementType.FUNCTION
      words.any { it in fieldWords } -> if (inClassBody) SyntaxElementType.FIELD else if (opensBlock) SyntaxElementType.BLOCK else null
      // `Type name(args) {` or `name(args): Type {` in C-like languages
      opensBlock && inClassBody && Regex("""^[\w<>\[\],.?*&:\s@]*\w\s*\([^{]*\)[^=;]*$""").matches(code) -> SyntaxElementType.FUNCTION
      // `Type name;` or `Type name = value;` in a class body
      !opensBlock && parentType == SyntaxElementType.CLASS && Regex("""^[\w<>\[\],.?\s@]+\s+\w+\s*(=.*)?;?$""").matches(code) -> SyntaxElementType.FIELD
      opensBlock -> SyntaxElementType.BLOCK
      else -> null
    }
  }

  private fun firstNonBlank(text: CharSequence, from: Int, to: Int): Int {
    var i = from
    while (i < to && text[i].isWhitespace()) i++
    return i
  }

  private fun lastNonBlank(text: CharSequence, from: Int, to: Int): Int {
    var i = to
    while (i > from && text[i - 1].isWhitespace()) i--
    return i
  }
}
