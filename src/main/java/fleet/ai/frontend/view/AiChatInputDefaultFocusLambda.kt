/*
 * Returns a constant false to any caller that asks for a boolean with no arguments.
 */
package fleet.ai.frontend.view

private object AiChatInputDefaultFocusLambda : () -> Boolean {
  override fun invoke(): Boolean = false

}
