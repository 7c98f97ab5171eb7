// Stand-in for the host platform's editor view (fleet.frontend.editor): an editor's numbered lines and, below a line, the interlines anchored on it, each drawn by the renderer registered for its class.
package fleet.frontend.editor

import andel.text.TextLine
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.common.document.EditorEntity
import fleet.compose.theme.keys.ThemeColorKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.editor.components.EditorInterlineEntity
import fleet.frontend.editor.components.EntityBasedInterline
import fleet.frontend.editor.components.InterlineRenderers
import fleet.frontend.editor.components.anchor
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorGutterWidth
import noria.ui.components.editor.EditorLineHeightKey
import noria.ui.components.editor.FoldingsGutterWidth
import noria.ui.components.editor.LineAreaWidth

/** The height of a line in editor views. */
val EditorViewLineHeight = 22.dp

/** Draws [editor]'s lines with their numbers, [gutter] in each line's gutter, and its interlines below the lines they are anchored on. */
@Composable
fun NoriaContext.editorView(editor: EditorEntity, gutter: @Composable (TextLine) -> Unit = {}) {
  val lineHeight = EditorViewLineHeight
  val meta = BoundedOpenMap.empty<EditorData, Any>().assoc(EditorLineHeightKey, lineHeight).assoc(EditorGutterWidth, 56.dp)
    .assoc(LineAreaWidth, 32.dp).assoc(FoldingsGutterWidth, 12.dp)
  val text = editor.document.text
  val lines = text.lines()
  val interlines = entitiesOfClass(EditorInterlineEntity::class).filter { it.editor == editor }
  val style = TextStyle(color = theme[ThemeKeys.textPrimary], fontFamily = FontFamily.Monospace, fontSize = 13.sp)
  Column(Modifier.fillMaxWidth().background(theme[ThemeKeys.EditorBackground])) {
    for (number in 0..lines.offsetToLineNumber(text.charsCount())) {
      val line = text.lineAtCharOffset(lines.lineStartOffset(number))
      Row(Modifier.height(lineHeight), verticalAlignment = Alignment.CenterVertically) {
        Row(Modifier.width(56.dp).height(lineHeight).background(theme[ThemeColorKeys.editorLineNumbers_background]),
            verticalAlignment = Alignment.CenterVertically) {
          BasicText("${number + 1}", Modifier.width(32.dp), style.copy(color = theme[ThemeKeys.textDimmed]))
          gutter(line)
        }
        BasicText(line.asCharSequence().toString(), style = style, softWrap = false, maxLines = 1)
      }
      for (interline in interlines.filter { it.anchor?.let { anchor -> text.lineAtCharOffset(anchor.offset).lineNumber } == number }) {
        val renderer = InterlineRenderers.renderers.entries.firstOrNull { it.key.isInstance(interline) }?.value ?: continue
        Box(Modifier.fillMaxWidth().height(lineHeight * interline.lineBasedHeight.ratio.toInt() / 100)) {
          renderer(this@editorView, EntityBasedInterline(interline), meta)
        }
      }
    }
  }
}
