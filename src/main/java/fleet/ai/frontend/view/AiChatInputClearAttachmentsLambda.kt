/*
 * Returns the result of input.clear() for any text input data and holds no state.
 */
package fleet.ai.frontend.view

import noria.model.components.TextInputData

private object AiChatInputClearAttachmentsLambda : (TextInputData) -> TextInputData {
  override fun invoke(input: TextInputData): TextInputData = input.clear()

}
