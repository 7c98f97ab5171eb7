/*
 * Enumerates the chat kinds, each bound to the AiChatEmptyState entry of the same name; the enum
 * is serializable.
 */
package fleet.ai.frontend.api

import fleet.ai.frontend.view.AiChatEmptyState
import kotlinx.serialization.Serializable

@Serializable
enum class AiChatType(val emptyState: AiChatEmptyState) {
    Default(AiChatEmptyState.Default),
    NewProjectTemplate(AiChatEmptyState.NewProjectTemplate),
    UnitTestGeneration(AiChatEmptyState.UnitTestGeneration),
}
