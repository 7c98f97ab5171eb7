/*
 * Looks up the Grazie cloud configuration and branches on the result. On success it runs code
 * generation while that configuration is active. On failure it opens the authentication error
 * dialog through a database change. The same configuration value is passed twice: once to make it
 * active for the call and once to be captured as the configuration the generation builds its
 * client from.
 */
package fleet.ai.frontend.editor

import andel.text.TextRange

import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withActiveGrazieConfiguration
import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import kotlinx.coroutines.CoroutineScope

internal class ObtainConfigurationAndGenerate(
  private val prompt: String,
  private val selectionToRewrite: TextRange?,
  private val oldCodeGeneration: AiCodeGenerationEntity?,
  private val editor: EditorEntity,
  private val promptInterline: PromptInterlineEntity?,
  private val session: UID,
  private val reporter: AiReports.AiEditorReporter,
  private val undoGroup: AiUndoGroupKey,
  private val generationParams: AiGenerationParams.GenerateCode?,
  private val pluginScope: PluginScope,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    val result = obtainGrazieCloudConfiguration()
    when (result) {
      is Result.Ok -> {
        // A blank or whitespace-only prompt, such as "  ", skips generation silently even when the
        // configuration is valid. No dialog is shown.
        if (prompt.isNotBlank()) {
          // The bound invoke receives the active configuration from withActiveGrazieConfiguration
          // along with a coroutine scope.
          withActiveGrazieConfiguration(result.value, CodeGenerationWithClient(
            editor = editor,
            prompt = prompt,
            promptInterline = promptInterline,
            selectionToRewrite = selectionToRewrite,
            session = session,
            reporter = reporter,
            undoGroup = undoGroup,
            oldCodeGeneration = oldCodeGeneration,
            generationParams = generationParams,
            configuration = result.value,
            pluginScope = pluginScope,
          )::invoke)
        }
      }
      is Result.Error -> {
        // Authentication errors are shown to the user instead of starting any generation.
        change(AuthErrorDialogChange(result))
      }
    }
  }
}
