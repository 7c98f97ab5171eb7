/*
 * Runs inside a shared change and, for each snippet of an AttachSnippets command, creates a
 * snippet entity plus an attachment entity that ties it, the user's snippet and its icon key to
 * the chat.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.common.ext.createSnippet
import fleet.ai.frontend.api.AiChatCommand
import fleet.kernel.SharedChangeScope
import fleet.util.UID

internal class AttachSnippetsLambda(
    private val command: AiChatCommand,
    private val chat: AiChatEntity
): (SharedChangeScope) -> Unit {
    override fun invoke(shared: SharedChangeScope) {
        (command as AiChatCommand.AttachSnippets).snippets.forEach { userSnippet ->
            val snippet = shared.createSnippet(
                0,
                null,
                userSnippet.language,
                userSnippet.selectedText.trimIndent()
            )
            shared.ChatSnippetAttachmentEntity(
                uid = UID.random(),
                attachment = userSnippet,
                parentChat = chat,
                snippet = snippet,
                iconKey = userSnippet.iconKey,
            )
        }
    }
}
