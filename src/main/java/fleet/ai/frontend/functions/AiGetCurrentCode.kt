/*
 * Defines the get_current_code AI function, which gives the model code from the current editor.
 * The implementation finds the opened editor, names its file, adds syntax-tree context when
 * available, then returns either the primary caret's selection or, with no selection, this
 * editor's visible range, in both cases cut by takeAiTokens with a limit of 6000.
 */
package fleet.ai.frontend.functions

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.ai.common.takeAiTokens
import fleet.ai.frontend.api.getSyntaxTreeContext
import fleet.ai.frontend.api.internal.AiEmptyArguments
import fleet.ai.frontend.api.internal.AiFunction
import fleet.api.getName
import fleet.common.document.EditorVisibleTextRange
import fleet.common.document.documentFileEntity
import fleet.frontend.editor.multiCaret

val getCurrentCode = AiFunction(
  name = "get_current_code",
  description =
    """
    This function returns selected/visible code of current opened file in IDE.
    You have to recall this function on any mention, because code can be changed.
  """.trimIndent(),
  argumentsClass = AiEmptyArguments::class,
  function = ::getCurrentCodeImpl
)

private suspend fun getCurrentCodeImpl(args: AiEmptyArguments): String {
  // With no opened editor, a plain message is returned instead of failing, so the model still gets
  // a reply.
  val editor = getCurrentOpenedEditor() ?: return "There are no opened files."
  val caret = editor.multiCaret.primaryCaret
  val documentFileEntity = editor.document.documentFileEntity
  val fileName = documentFileEntity?.fileAddress?.getName() ?: "temporary file"
  val root = getSyntaxTreeContext(editor.document, fileName)
  // If getSyntaxTreeContext returns null, context is empty and the result ends right after the
  // code part.
  val context = if (root != null) "\n\nContext: \n${getFormattedContext(root)}" else ""

  if (caret.selection.isEmpty()) {
    // Visible ranges are stored per document; pick the one belonging to this editor
    val visibleRange = lookupImpl(
      DbContext.threadBound.impl,
      EditorVisibleTextRange::document,
      editor.document,
      EditorVisibleTextRange::class
    ).firstOrNull { it.editor == editor }
    // If no visible range matches this editor, the code part is empty and only the file name and
    // any context are returned.
    val visibleCode = visibleRange?.let { range ->
      "Code: \n${editor.document.text.charSequence(range.visibleTextRange.start, range.visibleTextRange.end)}"
    } ?: ""
    return takeAiTokens("File: $fileName\n$visibleCode$context", 6000)
  }

  val selectionText = "Selected code: \n${editor.document.text.charSequence(caret.selection.start, caret.selection.end)}"
  return takeAiTokens("File: $fileName\n$selectionText$context", 6000)
}
