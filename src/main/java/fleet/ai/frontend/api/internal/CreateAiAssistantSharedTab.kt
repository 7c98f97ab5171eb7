/*
 * Points a shared tab entity at the given chat when invoked on it.
 */
package fleet.ai.frontend.api.internal

internal class CreateAiAssistantSharedTab(private val chat: AiChatEntity) : (AiAssistantSharedTabEntity) -> Unit {
  override fun invoke(entity: AiAssistantSharedTabEntity) {
    entity.chat = chat
  }
}
