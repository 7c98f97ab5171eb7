/*
 * Exposes an AI-callable function that returns the source text of the syntax node at the primary
 * caret in the focused editor. getThisCodeImpl finds the editor, gets a syntax tree for its
 * document, and asks findNode for a node at the caret offset that matches the requested entity
 * type. Each failure comes back as a plain message string rather than an exception.
 */
package fleet.ai.frontend.functions.unused

import fleet.ai.common.takeAiTokens
import fleet.ai.frontend.api.SyntaxTreeNode
import fleet.ai.frontend.api.getSyntaxTreeContext
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.functions.EntityType
import fleet.ai.frontend.functions.findNode
import fleet.ai.frontend.functions.getCurrentOpenedEditor
import fleet.api.name
import fleet.common.document.documentFileEntity
import fleet.frontend.editor.multiCaret

val getThisCodeFun: AiFunction<AiGetThisCodeArguments> =
  AiFunction(
    "get_this_code",
    """
            This function returns the code entity near to the caret in the currently 
            opened and focused file and related to the code under the caret code 
            and information. The user refers to the code under the caret as "this" 
            code or just "this" if there are no other codes in messages. 
            Call this function only when user mentions something that related to "this" code,
            or code under caret. 
        """.trimIndent(),
    AiGetThisCodeArguments::class,
    ::getThisCodeImpl
  )

private suspend fun getThisCodeImpl(args: AiGetThisCodeArguments): String {
  val entityType: EntityType = args.entityType
  // ANY accepts every node, so findNode alone picks among the nodes at the offset; the other kinds
  // filter by SyntaxTreeNode subclass.
  val matchingLambda: (SyntaxTreeNode) -> Boolean = { node ->
    when (entityType) {
      EntityType.FIELD -> node is SyntaxTreeNode.Field
      EntityType.CLASS -> node is SyntaxTreeNode.Class
      EntityType.FUNCTION -> node is SyntaxTreeNode.Function
      EntityType.ANY -> true
    }
  }
  val editor = getCurrentOpenedEditor() ?: return "There is not opened files."
  val documentFileEntity = editor.document.documentFileEntity
  // A document with no file entity or address still proceeds and is labelled "temporary file" in
  // both the parser call and the header.
  val fileName = documentFileEntity?.fileAddress?.name ?: "temporary file"
  // Only the primary caret is used, so extra carets have no effect.
  val offset = editor.multiCaret.primaryCaret.offset
  val document = editor.document
  val root = getSyntaxTreeContext(document, fileName) ?: return "Programming language of opened file is not supported"
  val resultNode = findNode(root, offset, matchingLambda) ?: return "Entity is not found."
  // The slice runs from startOffset inclusive to endOffset exclusive, per String.substring.
  val content = editor.document.text.substring(resultNode.startOffset, resultNode.endOffset)
  val header = """
             File: $fileName
             Entity content:
             """.trimIndent()
  // For a node in Foo.kt, the result is "File: Foo.kt", then "Entity content:", then the node
  // text, indent-trimmed and passed through takeAiTokens(5000).
  return header + "\n" + content.trimIndent().takeAiTokens(5000)
}
