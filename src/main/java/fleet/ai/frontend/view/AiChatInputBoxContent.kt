/*
 * Draws the chat input area in a box as a column whose content is an AiChatInputColumnContent
 * built from the seven values this class holds. The Column call sits between Runtime.enterScope
 * and Runtime.exitScope on the box scope, so the two calls stay paired around it.
 */
package fleet.ai.frontend.view

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiAttachmentsPopup
import fleet.ai.frontend.api.internal.ChatSnippetAttachmentEntity
import fleet.kernel.plugins.PluginScope
import noria.impl.Runtime
import noria.ui.components.TextInputModel

private class AiChatInputBoxContent(private val attachedSnippets: List<ChatSnippetAttachmentEntity>, private val pluginScope: PluginScope, private val assistantTabEntity: AiAssistantTabEntity, private val attachmentsPopup: AiAttachmentsPopup, private val textInputModel: TextInputModel, private val inputHistory: List<String>, private val textInputEnabled: Boolean) : @Composable (BoxScope) -> Unit {
  @Composable
  override fun invoke(boxScope: BoxScope) {
    Runtime.enterScope(boxScope, 369)
    // The array lists the same seven values, in the same order, as the column content's
    // constructor.
    Column(content = Runtime.closure(arrayOf(attachedSnippets, pluginScope, assistantTabEntity, attachmentsPopup, textInputModel, inputHistory, textInputEnabled), AiChatInputColumnContent(attachedSnippets, pluginScope, assistantTabEntity, attachmentsPopup, textInputModel, inputHistory, textInputEnabled)))
    Runtime.exitScope(boxScope)
  }

}
