/*
 * Callback that finds the code-generation entities tied to one prompt interline and schedules
 * their cleanup as a single asynchronous change.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.lookup
import fleet.kernel.plugins.PluginScope

internal class PromptInterlineCleanup(
  private val promptInterlineEID: Int,
  private val pluginScope: PluginScope,
  private val preserveReviewInterline: Boolean,
) : () -> Unit {
  override fun invoke() {
    val entitiesToCleanup = lookup(AiCodeGenerationEntity::cleanUpOnDisposeEID, promptInterlineEID)
    // No change is scheduled when no entity references this interline through cleanUpOnDisposeEID.
    if (entitiesToCleanup.isNotEmpty()) {
      pluginScope.changeAsync(
        CleanUpInterlineEntities(
          entitiesToCleanup.toSet(),
          preserveReviewInterline,
          pluginScope))
    }
  }
}
