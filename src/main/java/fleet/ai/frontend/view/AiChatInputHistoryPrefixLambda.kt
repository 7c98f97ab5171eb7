/*
 * Returns the first history entry that starts with a non-empty prefix, or null if none does. An
 * empty prefix always gives null.
 */
package fleet.ai.frontend.view

internal class AiChatInputHistoryPrefixLambda(private val inputHistory: List<String>) : (String) -> String? {
  override fun invoke(prefix: String): String? = if (prefix.isEmpty()) null else inputHistory.firstOrNull { word -> word.startsWith(prefix) }

}
