package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.exists
import fleet.ai.common.ChatMessageMeta
import fleet.kernel.SharedChangeScope
import kotlin.jvm.internal.Ref

internal class FinishVisibleMessage(val chatMessageEntity: ChatMessageEntity,
                                    val finished: Ref.BooleanRef) : (SharedChangeScope) -> Unit {
  override fun invoke(sharedChange: SharedChangeScope) {
    // Skipped when the message has been deleted in the meantime.
    if (chatMessageEntity.exists()) {
      chatMessageEntity.time = System.currentTimeMillis()
      chatMessageEntity.finished = finished.element
      // Only the InProgress marker is cleared, so error meta stays visible.
      if (chatMessageEntity.meta is ChatMessageMeta.InProgress) chatMessageEntity.meta = null
    }
  }
}
