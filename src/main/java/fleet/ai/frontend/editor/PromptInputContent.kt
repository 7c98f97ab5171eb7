/*
 * Composable that renders the prompt input with history for the given model. It switches to
 * rewrite mode when there is either a selection to rewrite or an earlier code generation.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import andel.text.TextRange

import noria.NoriaContext
import noria.ui.components.TextInputModel

internal class PromptInputContent(
  private val model: TextInputModel,
  private val selectionToRewrite: TextRange?,
  private val oldCodeGeneration: AiCodeGenerationEntity?
) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    context.promptInputWithHistory(model, isRewrite = selectionToRewrite != null || oldCodeGeneration != null)
  }
}
