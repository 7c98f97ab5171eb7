// Stand-in for the host platform's editor views (fleet.frontend.ui.editor): an editor drawn read-only as its document's text in the code font, with line numbers when its settings ask.
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.rhizomedb.Store
import fleet.common.document.EditorEntity
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.editor.EditorRenderingSettingKey
import fleet.frontend.editor.EditorRenderingSettingsKeys
import noria.model.components.editor.RenderLineNumbers

data class EditorSettingsKey<T>(val key: EditorRenderingSettingKey<T>)

fun <T> EditorRenderingSettingKey<T>.toEditorSettingsKey(): EditorSettingsKey<T> = EditorSettingsKey(this)

/** Editor settings: each key's value, or its default. */
class EditorSettings(private val values: Map<EditorRenderingSettingKey<*>, Any?> = emptyMap()) {
  fun <T> assoc(key: EditorSettingsKey<T>, value: T): EditorSettings = EditorSettings(values + (key.key to value))

  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: EditorRenderingSettingKey<T>): T = if (key in values) values[key] as T else key.default
}

/** The settings of read-only previews: no line numbers or gutter marks. */
val previewEditorSettings: EditorSettings = EditorSettings()
  .assoc(EditorRenderingSettingsKeys.lineNumbers.toEditorSettingsKey(), RenderLineNumbers.Off)
  .assoc(EditorRenderingSettingsKeys.showBreakpoints.toEditorSettingsKey(), false)

@JvmName("previewEditorSettingsOf")
fun getPreviewEditorSettings(): EditorSettings = previewEditorSettings

@Composable
fun editorEntityView(editor: EditorEntity, settings: EditorSettings = previewEditorSettings, modifier: Modifier = Modifier) {
  Store.version.collectAsState().value
  val lines = editor.document.text.toString().lines()
  val style = TextStyle(color = theme[ThemeKeys.textPrimary], fontFamily = FontFamily.Monospace, fontSize = 12.sp)
  Row(modifier.padding(4.dp)) {
    // This stub reads only the lineNumbers setting, so showBreakpoints and any other key have no
    // effect here, unlike the host editor, which renders from its settings; any value other than
    // Off gives the same 1-based numbers.
    if (settings[EditorRenderingSettingsKeys.lineNumbers] != RenderLineNumbers.Off) {
      BasicText(lines.indices.joinToString("\n") { "${it + 1}" }, Modifier.padding(end = 8.dp), style.copy(color = theme[ThemeKeys.textDimmed]))
    }
    BasicText(lines.joinToString("\n"), style = style)
  }
}

@Composable
fun EditorEntity.editorEntityView(modifier: Modifier = Modifier, settings: EditorSettings = previewEditorSettings) =
  editorEntityView(this, settings, modifier)
