/*
 * Draws the send and attachment buttons, passing the assistant tab, the enabled flag and the input
 * model straight through to SendAndAttachmentButtons. The column content builds it as a closure
 * and hands it to textInputWithHistory. The call sits inside an enterScope and exitScope pair on
 * the given context.
 */
package fleet.ai.frontend.view

import androidx.compose.runtime.Composable
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import noria.NoriaContext
import noria.impl.Runtime
import noria.ui.components.TextInputModel

internal class AiChatInputTextInputContentLambda(private val assistantTabEntity: AiAssistantTabEntity, private val textInputEnabled: Boolean, private val textInputModel: TextInputModel) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(noriaContext: NoriaContext) {
    Runtime.enterScope(noriaContext, 367)
    noriaContext.SendAndAttachmentButtons(assistantTabEntity, textInputEnabled, textInputModel)
    Runtime.exitScope(noriaContext)
  }

}
