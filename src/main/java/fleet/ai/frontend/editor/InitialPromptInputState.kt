/*
 * Supplies the prompt field's starting state: the prompt from the generation parameters, or empty
 * text when no parameters are given.
 */
package fleet.ai.frontend.editor

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

internal class InitialPromptInputState(private val generationParams: AiGenerationParams.GenerateCode?) : () -> TextInputData {
  override fun invoke(): TextInputData {
    return createTextInputData(generationParams?.prompt ?: "")
  }
}
