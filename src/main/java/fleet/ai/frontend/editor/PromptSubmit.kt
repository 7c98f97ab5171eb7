/*
 * Handles a submitted prompt by launching a saga in the plugin scope. The saga obtains a
 * configuration and generates code, using the prompt and the editor context captured when this
 * handler was built.
 */
package fleet.ai.frontend.editor

import andel.text.TextRange

import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import noria.ui.events.HandlerScope

internal class PromptSubmit(
  private val pluginScope: PluginScope,
  private val selectionToRewrite: TextRange?,
  private val oldCodeGeneration: AiCodeGenerationEntity?,
  private val editor: EditorEntity,
  private val promptInterline: PromptInterlineEntity?,
  private val session: UID,
  private val reporter: AiReports.AiEditorReporter,
  private val undoGroup: AiUndoGroupKey,
  private val generationParams: AiGenerationParams.GenerateCode?,
) : (HandlerScope, String) -> Unit {
  /**
   * Returns once the saga is launched. The handler scope is unused, and the work runs in the
   * saga's own coroutine scope, which is passed to invoke as this.
   */
  override fun invoke(handlerScope: HandlerScope, prompt: String) {
    pluginScope.saga {
      ObtainConfigurationAndGenerate(
        prompt,
        selectionToRewrite,
        oldCodeGeneration,
        editor,
        promptInterline,
        session,
        reporter,
        undoGroup,
        generationParams,
        pluginScope,
      ).invoke(this)
    }
  }
}
