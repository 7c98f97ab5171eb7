/*
 * An object you can call with no arguments, and calling it does nothing.
 */
package fleet.ai.frontend.api.internal

object AiChatLogger : () -> Unit {
    // no-op
    override fun invoke() {}
}
