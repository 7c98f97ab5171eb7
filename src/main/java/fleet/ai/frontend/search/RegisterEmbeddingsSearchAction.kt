/*
 * Creates an EmbeddingSearchExtensionEntity in the given change scope, then lets
 * NewEmbeddingSearchEntityInit fill in its search API.
 */
package fleet.ai.frontend.search

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.ui.gotoPanel.EmbeddingSearchExtensionEntity

object RegisterEmbeddingsSearchAction : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    changeScope.new(
        EmbeddingSearchExtensionEntity::class,
      ) { NewEmbeddingSearchEntityInit(this) }
  }
}
