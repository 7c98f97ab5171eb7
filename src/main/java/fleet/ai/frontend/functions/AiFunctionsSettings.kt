/*
 * Lists the AI function names to report, mixing function names with one literal.
 */
package fleet.ai.frontend.functions

val FUNCTIONS_TO_REPORT: List<String> = listOf(
  getObject.name,
  getCurrentCode.name,
  "ask_documentation",
  getFile.name
)
