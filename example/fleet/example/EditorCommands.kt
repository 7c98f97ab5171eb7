/*
 * Draws the editor the user acted in last into an offscreen Compose scene and drives the inline
 * prompt shown in it. Both commands pick that editor the same way, build the same scene through
 * editorScene and close the scene in a finally block. renderEditor draws one frame and writes it
 * as a PNG. submitPrompt first draws a frame so the scene has a semantics tree, then finds the
 * text input, focuses it, sets its text, draws again and only then sends Enter.
 */
package fleet.example

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import com.jetbrains.rhizomedb.entitiesOfClass
import com.jetbrains.rhizomedb.lookupOne
import fleet.ai.frontend.editor.AiGeneratedChunkHighlighterEntity
import fleet.ai.frontend.editor.PromptInterlineEntity
import fleet.common.document.EditorEntity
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
  // The layout with the largest second part of userActionTimestamp wins; a layout with no
  // timestamp counts as 0.
  val editor = EditorLayoutEntity.all().maxByOrNull { it.userActionTimestamp?.second ?: 0 }?.editor ?: return println("No editor is open")
  val scene = editorScene(pluginScope, editor)
  // Only one frame is drawn, and the finally block closes the scene even when drawing throws.
  val image = try { scene.render() } finally { scene.close() }
  File(path).writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
  println("Drew the editor to $path")
}

/** A scene that draws [editor] with its interlines and, in its gutter, the Stop buttons of generations. */
private fun editorScene(pluginScope: PluginScope, editor: EditorEntity): ImageComposeScene {
  val interlines = entitiesOfClass(EditorInterlineEntity::class).filter { it.editor == editor }
  val lines = editor.document.text.lines().offsetToLineNumber(editor.document.text.charsCount()) + 1
  // The width is fixed at 760. Each interline's ratio is in hundredths of a line: 2 text lines
  // plus one interline of ratio 150 make the scene 3.5 line heights tall.
  return ImageComposeScene(760, (EditorViewLineHeight.value * (lines + interlines.sumOf { it.lineBasedHeight.ratio } / 100f)).toInt()) {
    CompositionLocalProvider(LocalPluginScope provides pluginScope) {
      // For each line, the gutter draws the widgets of this editor's generated-chunk highlighters
      // whose interval starts within that line's char range.
      NoriaContext.editorView(editor) { line ->
        entitiesOfClass(AiGeneratedChunkHighlighterEntity::class).filter { it.editor == editor }
          .flatMap { it.gutterWidgets?.intervals.orEmpty() }.filter { it.start in line.fromChar..line.toChar }.forEach { it.value.content() }
      }
    }
  }
}

/** `prompt TEXT`: types TEXT into the inline prompt shown in the editor used last and presses Enter there, which submits it. */
@OptIn(InternalComposeUiApi::class)
fun submitPrompt(pluginScope: PluginScope, text: String) {
  val editor = EditorLayoutEntity.all().maxByOrNull { it.userActionTimestamp?.second ?: 0 }?.editor
  // The command needs a PromptInterlineEntity attached to this editor, that is, an inline prompt
  // already shown.
  if (text.isEmpty() || editor == null || lookupOne(PromptInterlineEntity::editor, editor) == null)
    return println("Usage: prompt TEXT, once action ai.inlinePrompt.toggle has shown the inline prompt")
  val scene = editorScene(pluginScope, editor)
  try {
    // This first frame composes the scene, so the semantics owners exist to search.
    scene.render()
    fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    // The first node in the tree that accepts SetText is taken as the prompt's input; first throws
    // when there is none, and the finally block still closes the scene.
    val input = scene.semanticsOwners.flatMap { it.unmergedRootSemanticsNode.all() }.first { SemanticsActions.SetText in it.config }
    // The input is focused before its text is set, so the Enter sent below reaches this input.
    input.config[SemanticsActions.RequestFocus].action?.invoke()
    input.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
    // A second frame applies the new text and the focus before the key event is sent.
    scene.render()
    // sendKeyEvent tells whether something consumed the Enter.
    println(if (scene.sendKeyEvent(KeyEvent(Key.Enter, KeyEventType.KeyDown))) "Submitted to the inline prompt" else "The inline prompt took no Enter")
  } finally { scene.close() }
}
