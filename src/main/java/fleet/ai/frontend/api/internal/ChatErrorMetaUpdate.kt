/*
 * Builds a callback that, when run in a shared change scope, marks a message's meta as an error
 * built from the given throwable.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.common.ChatMessageMeta
import fleet.kernel.SharedChangeScope

internal class ChatErrorMetaUpdate(private val lastMessageWithMeta: ChatMetaComponentEntity?,
                                   private val error: Throwable) : (SharedChangeScope) -> Unit {
    override fun invoke(changeScope: SharedChangeScope) {
        // Skipped when no message is given; a null throwable message becomes empty.
        lastMessageWithMeta?.meta = ChatMessageMeta.Error(
            "Unexpected error",
            error.message ?: "",
            error.stackTraceToString()
        )
    }
}
