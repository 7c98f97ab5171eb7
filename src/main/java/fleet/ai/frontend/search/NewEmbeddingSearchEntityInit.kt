/*
 * Sets a new embedding search extension entity's search API to EmbeddingsApi when initializing it.
 */
package fleet.ai.frontend.search

import fleet.frontend.ui.gotoPanel.EmbeddingSearchExtensionEntity

object NewEmbeddingSearchEntityInit : (EmbeddingSearchExtensionEntity) -> Unit {
  override fun invoke(entity: EmbeddingSearchExtensionEntity) {
    entity.searchApi = EmbeddingsApi
  }
}
