// Stand-in for the host platform's go-to panel (fleet.frontend.ui.gotoPanel): the AI actions' tag, name matchers and the recent and workspace files.
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.components.TextMatcher

/** The tag of the AI assistant's actions in the go-to panel. */
const val AI_FEATURE_ACTION_TAG: String = "ai"

/** Matches names that contain [pattern]'s letters in order (case-insensitive); with [isBoundariesStrict], from the name's start. */
class GotoMatcher(val pattern: String, val isBoundariesAware: Boolean = false, val isBoundariesStrict: Boolean = false) {
  /** The matched letters of [name], or null when it does not match. */
  fun matchedRanges(name: String): List<IntRange>? {
    if (isBoundariesStrict && pattern.isNotEmpty() && !name.startsWith(pattern[0], ignoreCase = true)) return null
    var i = 0
    val ranges = mutableListOf<IntRange>()
    name.forEachIndexed { at, c -> if (i < pattern.length && c.equals(pattern[i], ignoreCase = true)) { i++; ranges += at..at } }
    return ranges.takeIf { i == pattern.length }
  }

  fun matches(name: String): Boolean = matchedRanges(name) != null

  fun toMatcher(): TextMatcher = TextMatcher { matchedRanges(it) ?: emptyList() }
}

/** Workspace files whose name matches [query], at most [limit] (this host keeps no recent files). */
fun getRecentAndWorkspaceFiles(query: String, limit: Int): List<GotoFileItem.FileItem> = getWorkspaceFiles(query, limit)
