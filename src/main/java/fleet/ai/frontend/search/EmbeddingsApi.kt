package fleet.ai.frontend.search

import fleet.api.FileAddress
import fleet.common.util.getFileAddress
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.ui.gotoPanel.EmbeddingSearchApi
import fleet.frontend.ui.gotoPanel.findEverywhere
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

/**
 * The go-to panel's search by meaning: the files that hold the most of the query's words.
 */
object EmbeddingsApi : EmbeddingSearchApi {
  override suspend fun search(query: String, limit: Int): List<FileAddress> {
    val words = query.split(Regex("\\W+")).filter { it.length > 2 }.ifEmpty { return emptyList() }
    val pattern = words.joinToString("|") { Regex.escape(it) }
    return findEverywhere(params = TextSearchQuery(pattern, false, true, Int.MAX_VALUE))
      .mapNotNull { getFileAddress(it.match.fileDescriptor) }
      .toList()
      .groupingBy { it }.eachCount()
      .entries.sortedByDescending { it.value }
      .take(limit).map { it.key }
  }
}
