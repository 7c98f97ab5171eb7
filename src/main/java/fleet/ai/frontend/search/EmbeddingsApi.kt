/*
 * Embeds the query once, then reads and embeds each workspace file's whole text on every search
 * before sorting by similarity. The model is created on first use and shared by later searches.
 */
package fleet.ai.frontend.search

import dev.langchain4j.model.embedding.onnx.allminilml6v2.AllMiniLmL6V2EmbeddingModel
import dev.langchain4j.store.embedding.CosineSimilarity
import fleet.api.FileAddress
import fleet.api.readFile
import fleet.common.fs.fsService
import fleet.frontend.ui.gotoPanel.EmbeddingSearchApi
import fleet.frontend.ui.gotoPanel.getWorkspaceFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The go-to panel's search by meaning: the workspace's text files nearest to the query by the cosine
 * similarity of their embeddings (all-MiniLM-L6-v2, run in process).
 */
object EmbeddingsApi : EmbeddingSearchApi {
  /**
   * Lazy, so the model loads at the first search rather than when the object is first referenced.
   */
  private val model by lazy { AllMiniLmL6V2EmbeddingModel() }

  override suspend fun search(query: String, limit: Int): List<FileAddress> = withContext(Dispatchers.Default) {
    // A blank query returns nothing instead of embedding empty text.
    if (query.isBlank()) return@withContext emptyList()
    val queryEmbedding = model.embed(query).content()
    getWorkspaceFiles("", Int.MAX_VALUE).mapNotNull { item ->
      val address = item.fileAddress ?: return@mapNotNull null
      // Files without a file system service, with a failed read or with blank text are skipped, so
      // they never appear in the results.
      val text = address.fsService()?.readFile(address.path)?.getOrNull()?.decodeToString()?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
      address to CosineSimilarity.between(queryEmbedding, model.embed(text).content())
    }.sortedByDescending { it.second }.take(limit).map { it.first }
  }
}
