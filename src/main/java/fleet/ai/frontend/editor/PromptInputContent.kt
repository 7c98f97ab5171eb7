package fleet.ai.frontend.editor

import andel.text.TextRange

import noria.NoriaContext
import noria.ui.components.TextInputModel

private class PromptInputContent(
  private val model: TextInputModel,
  private val selectionToRewrite: TextRange?,
  private val oldCodeGeneration: AiCodeGenerationEntity?
) : (NoriaContext) -> Unit {
  context(NoriaContext)
  override fun invoke(withModifier: NoriaContext) {
    // Follow-up mode is on when rewriting a selection or regenerating an existing generation.
    promptInputWithHistory(model, nextAssistance = selectionToRewrite != null || oldCodeGeneration != null)
  }
}
