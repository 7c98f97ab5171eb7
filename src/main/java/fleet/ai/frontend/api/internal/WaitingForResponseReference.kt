/*
 * Exposes the tab's waitingForResponse check as a parameterless Boolean function.
 */
package fleet.ai.frontend.api.internal

internal class WaitingForResponseReference(private val receiver: AiAssistantTabEntity): () -> Boolean {
    override fun invoke(): Boolean {
        return receiver.waitingForResponse()
    }

}
