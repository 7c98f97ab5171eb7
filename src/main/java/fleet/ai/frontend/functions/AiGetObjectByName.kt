/*
 * Registers an AI-callable function that finds a named code entity across the workspace and
 * returns its source text. It builds one regex from the grammar producers of every language in use
 * and runs a workspace text search, keeping at most three hits per file. If nothing matches, it
 * searches again for any kind of entity. Each hit's document is opened, the syntax node of the
 * wanted kind at the match line is found, and its text and an optional file context are appended.
 * The result is capped in AI tokens, and the whole search gives up after 15 seconds.
 */
package fleet.ai.frontend.functions

import fleet.ai.common.countAiTokens
import fleet.ai.common.takeAiTokens
import fleet.ai.frontend.api.GrammaticRegExpProducer
import fleet.ai.frontend.api.SyntaxTreeNode
import fleet.ai.frontend.api.getSyntaxTreeContext
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.obtainGrammaticRegExpProducer
import fleet.api.name
import fleet.common.DocumentService
import fleet.common.document.DocumentCodeProfileEntity
import fleet.common.document.languageId
import fleet.common.document.openTextDocument
import fleet.common.util.getFileAddress
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.lang.initSyntax
import fleet.frontend.ui.gotoPanel.findEverywhere
import fleet.kernel.change
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEmpty

val getObject = AiFunction(
  name = "get_object",
  description = """
    Return code of certain entity/object/function by type and name of entity.
    Call this function if you information about some entity like function/object/class etc. in code sources.
    It's recommended to call this function when user want to refactor, get information, etc. about something in code.
    """.trimIndent(),
  argumentsClass = AiGetObjectArguments::class,
  function = ::getObjectImpl,
)

/**
 * ANY joins the field, class and function expression lists in that order, so it matches whatever
 * the three single kinds match.
 */
private fun EntityType.getExpressions(name: String, grammaticRegexpProducer: GrammaticRegExpProducer): List<String> {
  return when (this) {
    EntityType.FIELD -> grammaticRegexpProducer.produceFieldExpressions(name)
    EntityType.CLASS -> grammaticRegexpProducer.produceClassExpressions(name)
    EntityType.FUNCTION -> grammaticRegexpProducer.produceFunctionExpressions(name)
    EntityType.ANY -> grammaticRegexpProducer.produceFieldExpressions(name) +
                      grammaticRegexpProducer.produceClassExpressions(name) +
                      grammaticRegexpProducer.produceFunctionExpressions(name)
  }
}

/**
 * If the block does not finish within 15000 ms, withTimeoutOrNull yields null and the elvis at the
 * end returns the failure message instead.
 */
private suspend fun getObjectImpl(args: AiGetObjectArguments): String = withTimeoutOrNull(15000) {
  val languages = DocumentCodeProfileEntity.all().mapNotNull { it.languageId }.toSet()
  // Each expression is wrapped in parentheses and all are joined with "|", so expressions a and b
  // become "(a)|(b)". Languages without a producer add nothing.
  val regExpression: (EntityType) -> String = { type ->
    languages.mapNotNull { language ->
      obtainGrammaticRegExpProducer(language)?.let { type.getExpressions(args.entityName, it) }
    }.flatten().joinToString(separator = "|", transform = { "($it)" })
  }

  // This is mutable because the onEmpty fallback may switch it to ANY. The node filter below reads
  // it for each item, so the filter follows that switch.
  var typeOfFindingObject: EntityType = args.entityType

  val resultText = StringBuilder()
  val documentService = DocumentService.workspaceDocumentService()
  findEverywhere(TextSearchQuery(
    query = regExpression(args.entityType),
    false,
    isRegEx = true,
    maxResultsPerFile = 3,
  )).onEmpty {
    // Nothing matched the requested kind of entity, so search for any kind
    typeOfFindingObject = EntityType.ANY
    // This second search runs only when the first one emitted no items.
    emitAll(findEverywhere(TextSearchQuery(
      query = regExpression(EntityType.ANY),
      false,
      isRegEx = true,
      maxResultsPerFile = 3,
    )))
  }.mapNotNull { findInPathItem ->
    val fileAddress = getFileAddress(findInPathItem.match.fileDescriptor) ?: return@mapNotNull null
    val matchingLambda: (SyntaxTreeNode) -> Boolean = {
      when (typeOfFindingObject) {
        EntityType.FIELD -> it is SyntaxTreeNode.Field
        EntityType.CLASS -> it is SyntaxTreeNode.Class
        EntityType.FUNCTION -> it is SyntaxTreeNode.Function
        EntityType.ANY -> true
      }
    }
    openTextDocument(
      documentService,
      fileDescriptor = fileAddress,
    ) {
      // Documents with no language id get their syntax set up inside change before the tree is
      // read.
      if (it.languageId == null) {
        change { initSyntax(it) }
      }
      val root = it.getSyntaxTreeContext(fileAddress.name) ?: return@openTextDocument null
      // The search starts from the start offset of the matched line. A miss makes mapNotNull drop
      // the hit.
      val resultObject = root.findNode(findInPathItem.match.lineStartOffset, matchingLambda) ?: return@openTextDocument null

      val content = it.text.substring(resultObject.startOffset, resultObject.endOffset)
      val entityContent = """
        File: ${fileAddress.name}
        Object content:
        """.trimIndent() + "\n" + content.trimIndent()
      val contextText = "Context of file:\n" + root.getFormattedContext(false)
      // The file context is only added for small objects
      val context = if (countAiTokens(content) < 1000) contextText else ""

      entityContent to context
    }
  }.collect {
    val (content, context) = it
    resultText.append(content)
    if (context.isNotBlank()) {
      resultText.append("\n")
      resultText.append(context)
    }
    resultText.append("\n\n")
  }

  // This is reached when every hit was dropped or neither search found anything.
  if (resultText.isBlank()) return@withTimeoutOrNull "Object is not found."

  // The token limit of 6000 applies after the header is added, so the header counts toward it and
  // the tail is cut.
  resultText.toString()
    .let { "Matched objects:\n\n$it" }
    .takeAiTokens(maxAiTokens = 6000)

} ?: "The service failed to find the object in the code."
