/*
 * Supplies an empty chunk list whenever a message starts without content.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.internal.ChatMessageChunk

internal object EmptyChunksProvider : () -> List<ChatMessageChunk> {
    override fun invoke(): List<ChatMessageChunk> = emptyList()
}
