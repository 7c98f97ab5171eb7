/*
 * Runs inside a database change: for each requested code-generation entity that still exists, it
 * either finishes the generation and requests review, or declines its changes and deletes the
 * entity.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.kernel.plugins.PluginScope

internal class CleanUpInterlineEntities(
  private val entitiesToCleanup: Set<AiCodeGenerationEntity>,
  private val preserveReviewInterline: Boolean,
  private val pluginScope: PluginScope,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // Entities may already be gone by the time this change runs, so only ones that still exist are
    // processed.
    entitiesToCleanup.filter { it.exists() }.forEach { oldCodeGeneration ->
      if (preserveReviewInterline) {
        finishGenerationAndRequestReview(changeScope, pluginScope, oldCodeGeneration)
      } else {
        declineChanges(changeScope, oldCodeGeneration)
        changeScope.delete(oldCodeGeneration)
      }
    }
  }
}
