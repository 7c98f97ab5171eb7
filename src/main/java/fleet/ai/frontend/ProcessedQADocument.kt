/*
 * Holds one QA document snippet and renders it, with any actions, as a block of bold-labelled
 * text.
 */
package fleet.ai.frontend

import ai.grazie.qa.QADocumentID

data class ProcessedQADocument(
  val id: QADocumentID,
  val content: String,
  val actions: List<ActionDescription>? = null,
) {

  fun toFormattedString(): String = with(StringBuilder()) {
    appendLine("**SOURCE_URL**: ${id.readable}")
    appendLine("**SNIPPET**:")
    appendLine(content)

    // The ACTIONS section is left out for null or empty lists.
    if (!actions.isNullOrEmpty()) {
      appendLine("**ACTIONS**:")
      actions.forEach { action ->
        appendLine(action.toFormattedString())
      }
    }

    // The trim drops the trailing newline left by the last appendLine.
    return@with this.toString().trim()
  }

}
