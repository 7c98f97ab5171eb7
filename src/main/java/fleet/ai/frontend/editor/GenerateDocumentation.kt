/*
 * Starts AI generation of a documentation comment for a declaration. The write and rewrite entry
 * points work out the line start and indent, then run in one change transaction. The rewrite path
 * first deletes the old comment's lines. Both paths then prepare an indented line and pass an
 * anchored offset to initCodeGeneration. The finder functions start from the primary caret and
 * resolve the enclosing presentable declaration, an existing documentation comment and a
 * per-language comment handler, which the other functions take as input.
 */
package fleet.ai.frontend.editor

import andel.operation.Sticky
import andel.text.TextRange

import com.jetbrains.rhizomedb.ChangeScope

import fleet.ai.frontend.api.internal.AiReports
import fleet.ast.NodeWithAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.common.document.EditorEntity
import fleet.common.document.createAnchor
import fleet.frontend.editor.generatedEdit
import fleet.frontend.editor.multiCaret
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.astAtOffset
import fleet.frontend.lang.getAspectMap
import fleet.frontend.lang.name
import fleet.frontend.lang.aspects.IJNodeAspect
import fleet.frontend.lang.commenter.CodeDocumentationAwareCommenter
import fleet.frontend.lang.commenter.CommentUtil
import fleet.frontend.lang.indent.currentLineIndent
import fleet.kernel.change
import fleet.util.UID

/**
 * Starts at the first character of the declaration's line and reuses that line's indent. Because
 * the declaration line is non-blank, the preparation step pushes it down, so the comment is
 * generated above it.
 */
suspend fun initWriteDocumentation(
  editor: EditorEntity,
  docCommentHandler: DocumentationCommentHandler,
  declaration: NodeWithAspect<out PresentableNodeAspect>,
  session: UID,
  reporter: AiReports.GenerateDocumentation,
  undoGroup: AiUndoGroupKey,
): AiCodeGenerationEntity {
  val text = editor.document.text
  val startOffset = text.lineAtCharOffset(declaration.node.startOffset).fromChar
  val indent = text.currentLineIndent(startOffset)
  val params = AiGenerationParams.GenerateDocumentation(
    declaration.name(),
    docCommentHandler,
    indent,
  )
  return change {
    prepareEditorAndInitDocumentationGeneration(editor, startOffset, params, session, reporter, undoGroup)
  }
}

/**
 * The deleted span covers whole lines, from the start of the comment's first line to the end of
 * its last line. That old text goes into the params so generation can rewrite it. The indent is
 * taken from the declaration, not from the comment.
 */
suspend fun initRewriteDocumentation(
  editor: EditorEntity,
  docHandler: DocumentationCommentHandler,
  declaration: NodeWithAspect<out PresentableNodeAspect>,
  documentation: SyntaxNode,
  session: UID,
  reporter: AiReports.GenerateDocumentation,
  undoGroup: AiUndoGroupKey,
): AiCodeGenerationEntity {
  val text = editor.document.text
  val indent = text.currentLineIndent(declaration.node.startOffset)
  val startOffset = text.lineAtCharOffset(documentation.startOffset).fromChar
  val endOffset = text.lineAtCharOffset(documentation.endOffset).toChar
  val oldContent = text.substring(startOffset, endOffset)
  val params = AiGenerationParams.GenerateDocumentation(
    declaration.name(),
    docHandler,
    indent,
    oldContent,
  )
  return change {
    // Deleting first leaves startOffset on a line that is blank when the comment filled its lines.
    // The preparation step then replaces that line instead of pushing it down.
    editor.generatedEdit(this, undoGroup, DeleteRangeEdit(startOffset, endOffset))
    prepareEditorAndInitDocumentationGeneration(editor, startOffset, params, session, reporter, undoGroup)
  }
}

/**
 * Makes room on the line containing offset and returns the generation entity anchored there. For
 * example, a 4-space indent on a non-blank line inserts four spaces and a newline at the line
 * start. newContent is then 5 chars long, and the presentation range is
 * startOffset..startOffset+5.
 */
fun ChangeScope.prepareEditorAndInitDocumentationGeneration(
  editor: EditorEntity,
  offset: Long,
  params: AiGenerationParams.GenerateDocumentation,
  session: UID,
  reporter: AiReports.AiEditorReporter,
  undoGroup: AiUndoGroupKey,
): AiCodeGenerationEntity {
  val currentLine = editor.document.text.lineAtCharOffset(offset)
  val startOffset = currentLine.fromChar
  val endOffset = currentLine.toChar
  val wrapLine = currentLine.asCharSequence().isNotBlank()

  val newContent = buildString {
    append(params.indent)

    if (wrapLine) {
      append('\n')
    }
  }
  editor.generatedEdit(this, undoGroup) {
    // a non-blank line is pushed down, a blank one is replaced
    val op = when {
      !wrapLine -> document.text.replaceOperation(startOffset, endOffset, newContent)
      else -> document.text.insertOperation(startOffset, newContent)
    }
    document.edit(op)
  }

  // generation starts right after the indent
  val generationOffset = startOffset + params.indent.length
  // The anchor lets the generation offset follow later edits to the document.
  val anchor = createAnchor(editor.document, generationOffset, bias = Sticky.RIGHT)
  val presentationRange = TextRange(startOffset, startOffset + newContent.length)

  return initCodeGeneration(editor, anchor, presentationRange, params, session, reporter, undoGroup)
}

/**
 * Walks outward from the leaf at the primary caret and returns the innermost ancestor whose type
 * is a PresentableNodeAspect or maps to one. Returns null when no AST is ready, no leaf is found
 * or no ancestor qualifies.
 */
fun EditorEntity.findDeclarationUnderCaret(): NodeWithAspect<PresentableNodeAspect>? {
  val caret = multiCaret
  val offset = caret.primaryCaret.offset
  val ast = astAtOffset(document, offset)?.actualAstIfReady ?: return null
  val leaf = ast.root().leafByOffset(offset) ?: return null
  val presentableAspects = getAspectMap(PresentableNodeAspect.Id)
  leaf.ancestors().forEach { rawNode ->
    val aspect: PresentableNodeAspect? = (rawNode.type as? PresentableNodeAspect) ?: presentableAspects[rawNode.type]
    if (aspect != null) {
      return IJNodeAspect(rawNode, aspect)
    }
  }
  return null
}

fun EditorEntity.findDocumentationCommentUnderCaret(
  handler: DocumentationCommentHandler,
): SyntaxNode? {
  val caret = multiCaret
  val offset = caret.primaryCaret.offset
  val ast = astAtOffset(document, offset)?.actualAstIfReady ?: return null
  val leaf = ast.root().leafByOffset(offset) ?: return null
  // The innermost enclosing node that the handler accepts is returned.
  return leaf.ancestors().firstOrNull { handler.isDocumentationComment(it) }
}

fun EditorEntity.findDocumentationCommentHandler(): DocumentationCommentHandler? {
  val caret = multiCaret
  val offset = caret.primaryCaret.offset

  // A handler is built only when the commenter at the caret supports documentation comments.
  val (commenter, languageId) = CommentUtil.findCommenter(this, offset, offset) ?: return null

  if (commenter !is CodeDocumentationAwareCommenter) {
    return null
  }

  // All listed languages share the same delimiters and differ only in whether each comment line
  // must sit on its own line. Any other language id yields null.
  return when (languageId.name.lowercase()) {
    "java" -> DocumentationCommentHandler(commenter, "/**", " * ", " */", isLinePerCommentLineMandatory = true)
    "kotlin" -> DocumentationCommentHandler(commenter, "/**", " * ", " */", isLinePerCommentLineMandatory = true)
    "js" -> DocumentationCommentHandler(commenter, "/**", " * ", " */", isLinePerCommentLineMandatory = true)
    "groovy" -> DocumentationCommentHandler(commenter, "/**", " * ", " */", isLinePerCommentLineMandatory = false)
    "php" -> DocumentationCommentHandler(commenter, "/**", " * ", " */", isLinePerCommentLineMandatory = false)
    else -> null
  }
}
