/*
 * Exposes an AI-callable function that replies with the focused editor's file path and text. The
 * function object binds a name, a model-facing description and empty arguments to the
 * implementation, which picks an editor from the entity database and formats the reply.
 */
package fleet.ai.frontend.functions.unused

import com.jetbrains.rhizomedb.byEntityType

import fleet.ai.common.takeAiTokens
import fleet.ai.frontend.api.internal.AiEmptyArguments
import fleet.ai.frontend.api.internal.AiFunction
import fleet.common.document.getLocationFileAddress
import fleet.frontend.editor.VisibleEditorEntity
import fleet.frontend.editor.layout

val getCurrentOpenedFile: AiFunction<AiEmptyArguments> = AiFunction(
  name = "get_current_opened_file",
  description = """
      This function returns the absolute file path and contents of the currently opened and focused file. 
      You must recall this function on each mention of necessity of content from current opened file,
      or getting to know about something from current file.
    """.trimIndent(),
  argumentsClass = AiEmptyArguments::class,
  function = ::getCurrentOpenedFileImpl
)

/**
 * Editors with no layout timestamp sort last, because nulls compare lowest; if there are no
 * visible editors, the editor is null.
 */
internal suspend fun getCurrentOpenedFileImpl(args: AiEmptyArguments): String {
  // The visible editor with the latest user action is treated as the focused one
  val editor = byEntityType(VisibleEditorEntity::class).map { it.editor }
    .sortedByDescending { it.layout?.userActionTimestamp?.first }.firstOrNull()
  val filename = editor?.document?.getLocationFileAddress() ?: "temporary file"
  val text = editor?.document?.text
  // A fixed message is returned when either the editor or its text is missing.
  return if (editor != null && text != null) {
    val submission = """
      File: $filename
      File content:
      ${text.charSequence()}
    """.trimIndent()
    // The formatted reply goes through takeAiTokens with a limit of 6000.
    takeAiTokens(submission, 6000)
  }
  else "There are not opened files"
}
