/*
 * Marks a chat message finished or not and stamps it with the current time in milliseconds.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.exists
import fleet.ai.common.ChatMessageMeta
import fleet.kernel.SharedChangeScope

internal class FinishVisibleMessage(val chatMessageEntity: ChatMessageEntity,
                                    val finished: Boolean) : (SharedChangeScope) -> Unit {
  override fun invoke(sharedChange: SharedChangeScope) {
    // A message that no longer exists is left untouched.
    if (chatMessageEntity.exists()) {
      chatMessageEntity.time = System.currentTimeMillis()
      chatMessageEntity.finished = finished
      // Only an InProgress meta is cleared, so an error meta set earlier stays.
      if (chatMessageEntity.meta is ChatMessageMeta.InProgress) chatMessageEntity.meta = null
    }
  }
}
