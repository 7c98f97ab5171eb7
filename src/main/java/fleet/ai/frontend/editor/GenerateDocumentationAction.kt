package fleet.ai.frontend.editor

import fleet.ai.frontend.AiActions
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withActiveGrazieConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.functions.getCurrentOpenedEditor
import fleet.common.document.EditorEntity
import fleet.frontend.fus.ReportUtil
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.Random
import fleet.util.UID
import noria.model.Action
import noria.model.buildAction

/** Behind the licence check, writes the documentation comment of the declaration at the caret of the editor acted in last. */
fun generateDocumentationAction(pluginScope: PluginScope): Action =
  buildAction(AiActions.GenerateDocumentation.trigger, AiActions.GenerateDocumentation.name) {
    dynamic {
      val editor = getCurrentOpenedEditor()
      if (editor == null || editor.findDocumentationCommentHandler() == null) {
        hidden = true
        return@dynamic
      }
      callback {
        pluginScope.saga {
          when (val result = obtainGrazieCloudConfiguration()) {
            is Result.Error -> change(AuthErrorDialogChange(result))
            is Result.Ok -> withActiveGrazieConfiguration(result.value) { generateDocumentation(pluginScope, it, editor) }
          }
        }
      }
    }
  }

/**
 * Writes a new documentation comment above the declaration at [editor]'s caret, or rewrites the one it has, and
 * streams the generation, which ends with its review; null when no declaration is at the caret.
 */
suspend fun generateDocumentation(pluginScope: PluginScope, configuration: GrazieCloudConfiguration, editor: EditorEntity): AiCodeGenerationEntity? {
  val handler = editor.findDocumentationCommentHandler() ?: return null
  val declaration = editor.findDeclarationUnderCaret() ?: return null
  val reporter = AiReports.GenerateDocumentation(ReportUtil.getLanguageId(editor.document))
  val session = UID.random()
  reporter.logNew(session)
  val undoGroup = AiUndoGroupKey(Random.nextLong())
  // A declaration's documentation comment is its first child.
  val comment = declaration.node.childList.firstOrNull()?.takeIf { handler.isDocumentationComment(it) }
  val generation = if (comment == null) initWriteDocumentation(editor, handler, declaration, session, reporter, undoGroup)
  else initRewriteDocumentation(editor, handler, declaration, comment, session, reporter, undoGroup)
  withGrazieClient(configuration, RequestAiCodeGeneration(pluginScope, generation))
  return generation
}
