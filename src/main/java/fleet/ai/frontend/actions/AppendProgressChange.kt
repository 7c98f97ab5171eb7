/*
 * Wraps one shared change that marks an agent chat message as in progress with the given text and
 * appends one markdown chunk to its content.
 */
package fleet.ai.frontend.actions

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.kernel.shared

internal class AppendProgressChange(
    private val message: ChatAgentMessageEntity,
    private val progressText: String,
    private val content: ChatMessageChunk.Text.Markdown,
) :
    (ChangeScope) -> Unit {
    override fun invoke(change: ChangeScope) {
        change.shared {
            message.meta = ChatMessageMeta.InProgress(progressText)
            // Appends, so earlier chunks are kept.
            message.chunkedContent += listOf(content)
        }
    }
}
