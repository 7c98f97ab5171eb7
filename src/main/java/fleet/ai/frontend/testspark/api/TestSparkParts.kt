package fleet.ai.frontend.testspark.api

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.documentFileEntity
import fleet.frontend.document.mutate
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.fsd.showSelectFileDialog
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.lastFocusedWindow
import kotlinx.coroutines.CoroutineScope

/** The generated suite's file and size, above its buttons. */
@Composable
internal fun FlowRowScope.FlowRowContent(chunk: ChatMessageChunk.UnitTestGenerationChunk, scope: CoroutineScope, generatedTestCode: String) {
  BasicText("${chunk.filename}: ${generatedTestCode.lines().size} lines of tests")
}

/** Asks the user for a file and hands it to [onChosen] until it closes the dialog. */
suspend fun showFileChooser(onChosen: suspend (FileAddress) -> ConfirmDialogCommand) {
  showSelectFileDialog(lastFocusedWindow()) { file, _ -> onChosen(file) }
}

/** Appends [text] at the end of this document. */
context(ChangeScope)
internal fun DocumentEntity.appendContentChange(text: String) {
  mutate(this@ChangeScope) { it.replaceRange(andel.text.TextRange(it.text.charsCount(), it.text.charsCount()), text) }
}

/** Makes the editor of this file the one the user acted in last. */
context(ChangeScope)
internal fun FileAddress.openFileChange() {
  EditorLayoutEntity.all().lastOrNull { it.editor.document.documentFileEntity?.fileAddress == this@FileAddress }?.let { layout ->
    update(layout) { it[EditorLayoutEntity.UserActionAttr] = System.currentTimeMillis() to System.nanoTime() }
  }
}
