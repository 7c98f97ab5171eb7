package fleet.example

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.ai.frontend.editor.AiGeneratedChunkHighlighterEntity
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorViewLineHeight
import fleet.frontend.editor.components.EditorInterlineEntity
import fleet.frontend.editor.editorView
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import org.jetbrains.skia.EncodedImageFormat
import java.io.File

/** `render editor FILE.png`: draws the editor used last with its interlines and, in its gutter, the Stop buttons of generations. */
fun renderEditor(pluginScope: PluginScope, path: String) {
  if (path.isEmpty()) return println("Usage: render editor FILE.png")
  val editor = EditorLayoutEntity.all().maxByOrNull { it.userActionTimestamp?.second ?: 0 }?.editor ?: return println("No editor is open")
  val interlines = entitiesOfClass(EditorInterlineEntity::class).filter { it.editor == editor }
  val lines = editor.document.text.lines().offsetToLineNumber(editor.document.text.charsCount()) + 1
  val scene = ImageComposeScene(760, (EditorViewLineHeight.value * (lines + interlines.sumOf { it.lineBasedHeight.ratio } / 100f)).toInt()) {
    CompositionLocalProvider(LocalPluginScope provides pluginScope) {
      NoriaContext.editorView(editor) { line ->
        entitiesOfClass(AiGeneratedChunkHighlighterEntity::class).filter { it.editor == editor }
          .flatMap { it.gutterWidgets?.intervals.orEmpty() }.filter { it.start in line.fromChar..line.toChar }.forEach { it.value.content() }
      }
    }
  }
  val image = try { scene.render() } finally { scene.close() }
  File(path).writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
  println("Drew the editor to $path")
}
