/*
 * Accepts a string and does nothing with it. The column content passes it to textInputWithHistory.
 */
package fleet.ai.frontend.view

internal object AiChatInputIgnoreStringLambda : (String) -> Unit {
  override fun invoke(text: String): Unit {
  }

}
