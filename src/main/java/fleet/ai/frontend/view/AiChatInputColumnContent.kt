/*
 * Fills the chat input column with an optional code snippet preview followed by a history-aware
 * text input. The preview appears only when exactly one snippet is attached: a whole-file
 * attachment gets a simple rendering, and any other attachment gets an editor. The text input runs
 * with the chat type's empty-state input hint as receiver. It reads the inlay renderer, the editor
 * popup's suggested command and a borderless style from that receiver. Each rendering call is
 * wrapped in a matching enterScope and exitScope pair on the column scope.
 */
package fleet.ai.frontend.view

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiAttachmentsPopup
import fleet.ai.frontend.api.internal.ChatSnippetAttachmentEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime
import noria.read
import noria.ui.components.TextInputModel
import noria.ui.components.textInputWithHistory

internal class AiChatInputColumnContent(private val attachedSnippets: List<ChatSnippetAttachmentEntity>, private val pluginScope: PluginScope, private val assistantTabEntity: AiAssistantTabEntity, private val attachmentsPopup: AiAttachmentsPopup, private val textInputModel: TextInputModel, private val inputHistory: List<String>, private val textInputEnabled: Boolean) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(columnScope: ColumnScope) {
    // singleOrNull yields null for zero snippets or for two or more, so no preview is drawn in
    // those cases.
    attachedSnippets.singleOrNull()?.let { chatSnippetAttachmentEntity ->
      if (chatSnippetAttachmentEntity.attachment.wholeFile) {
        Runtime.enterScope(columnScope, 364)
        NoriaContext.renderCodeSnippetSimple(pluginScope, chatSnippetAttachmentEntity)
        Runtime.exitScope(columnScope)
      }
      else {
        Runtime.enterScope(columnScope, 365)
        NoriaContext.renderCodeSnippetEditor(pluginScope, chatSnippetAttachmentEntity)
        Runtime.exitScope(columnScope)
      }
    }
    columnScope.run {
      with(assistantTabEntity.chatType.emptyState.inputHint(NoriaContext)) {
        val inlayRenderer = inlayRenderer()
        // listOfNotNull gives an empty list when the popup holds no editor popup, and a one-item
        // list otherwise.
        val suggestedCommands = listOfNotNull(read(attachmentsPopup.editorPopup))
        Runtime.enterScope(columnScope, 366)
        val style = NoriaContext.inputStyleNoBorder()
        Runtime.exitScope(columnScope)
        Runtime.enterScope(columnScope, 368)
        // The hint receiver is passed as this, and the send buttons go in as a closure over the
        // tab, the enabled flag and the model.
        textInputWithHistory(textInputModel, inputHistory, AiChatInputIgnoreStringLambda, null, this, null, Runtime.closure(arrayOf(assistantTabEntity, textInputEnabled, textInputModel), AiChatInputTextInputContentLambda(assistantTabEntity, textInputEnabled, textInputModel)), suggestedCommands, inlayRenderer, AiChatInputHistoryPrefixLambda(inputHistory), style, AiChatInputEditorModelLambda)
        Runtime.exitScope(columnScope)
      }
    }
  }

}
