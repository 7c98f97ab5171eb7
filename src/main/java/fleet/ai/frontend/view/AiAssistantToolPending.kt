package fleet.ai.frontend.view

import androidx.compose.runtime.Composable
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import noria.NoriaContext

/**
 * Placeholder of the chat tool's content until view/AiChat.kt joins the build (the views part): delete this file then.
 */
@Composable
fun NoriaContext.aiAssistantTool(assistantTabEntity: AiAssistantTabEntity) {
}
