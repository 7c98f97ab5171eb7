// Stand-in for the host platform's editor rendering settings and editor creation (fleet.frontend.editor): the settings an editor view reads, each with its default.
package fleet.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.newEditor
import noria.model.components.editor.RenderLineNumbers

class EditorRenderingSettingKey<T>(val name: String, val default: T) {
  override fun toString() = name
}

object EditorRenderingSettingsKeys {
  val activeLineHighlightEnabled = EditorRenderingSettingKey("activeLineHighlightEnabled", true)
  val lineNumbers = EditorRenderingSettingKey("lineNumbers", RenderLineNumbers.On)
  val showBreakpoints = EditorRenderingSettingKey("showBreakpoints", true)
  val showFoldings = EditorRenderingSettingKey("showFoldings", true)
  val showLineStatus = EditorRenderingSettingKey("showLineStatus", true)
  val scrollStartAtTheBottom = EditorRenderingSettingKey("scrollStartAtTheBottom", false)
  val caretBlinkingEnabled = EditorRenderingSettingKey("caretBlinkingEnabled", true)
}

/** A new editor on [document] (with [carets] offsets, the start when empty). */
fun ChangeScope.createEditor(document: DocumentEntity, carets: List<Long>): EditorEntity = newEditor(document, carets.firstOrNull() ?: 0)
