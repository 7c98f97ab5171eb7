/*
 * Picks one of three ways to start an AI code generation, then sends the request through a Grazie
 * client. With no selection and no earlier generation it calls initWriteCode. With a selection it
 * calls initRewriteCode on that range. Otherwise it rebuilds the earlier generation inside a
 * database change. The resulting generation entity goes to RequestAiCodeGeneration under a client
 * made from the captured configuration.
 */
package fleet.ai.frontend.editor

import andel.text.TextRange

import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import kotlinx.coroutines.CoroutineScope

internal class CodeGenerationWithClient(
  private val selectionToRewrite: TextRange?,
  private val oldCodeGeneration: AiCodeGenerationEntity?,
  private val editor: EditorEntity,
  private val prompt: String,
  private val promptInterline: PromptInterlineEntity?,
  private val session: UID,
  private val reporter: AiReports.AiEditorReporter,
  private val undoGroup: AiUndoGroupKey,
  private val generationParams: AiGenerationParams.GenerateCode?,
  private val configuration: GrazieCloudConfiguration,
  private val pluginScope: PluginScope,
) {
  // The client is built from the captured configuration, not the one passed in.
  suspend operator fun invoke(scope: CoroutineScope, activeConfiguration: GrazieCloudConfiguration) {
    // A selection wins over an old generation: when both are set, the rewrite branch runs and the
    // old generation is ignored.
    val cg = if (selectionToRewrite == null && oldCodeGeneration == null) {
      initWriteCode(
        editor = editor,
        prompt = prompt,
        interline = promptInterline,
        session = session,
        reporter = reporter,
        undoGroup = undoGroup
      )
    }
    else if (selectionToRewrite != null) {
      initRewriteCode(
        editor = editor,
        prompt = prompt,
        interline = promptInterline,
        rewriteTarget = selectionToRewrite,
        session = session,
        reporter = reporter,
        undoGroup = undoGroup
      )
    }
    else {
      // This branch is reached only with an old generation and no selection, so generation
      // parameters must be present. Without them checkNotNull throws IllegalStateException.
      checkNotNull(generationParams)
      change {
        RebuildCodeGenerationChange(
          oldCodeGeneration = oldCodeGeneration,
          generationParams = generationParams,
          prompt = prompt,
          promptInterline = promptInterline
        )(this)
      }
    }
    // The regeneration may yield null, and then no client is opened and nothing is generated.
    cg ?: return
    withGrazieClient(configuration, RequestAiCodeGeneration(pluginScope, cg))
  }
}
