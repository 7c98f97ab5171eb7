// Stand-in for the host platform's editor rendering settings and editor creation (fleet.frontend.editor): the settings an editor view reads, each with its default.
package fleet.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.newEditor
import noria.model.components.editor.RenderLineNumbers
import noria.ui.components.editor.LinesCache
import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.common.document.editors
import fleet.frontend.layout.TabEntity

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

/** A new editor on [document] (with [carets] offsets, the start when empty), laid out. */
fun ChangeScope.createEditor(document: DocumentEntity, carets: List<Long>): EditorEntity =
  newEditor(document, carets.firstOrNull() ?: 0).also { editor -> new(EditorLayoutEntity) { it[EditorLayoutEntity.EditorAttr] = editor } }

/** The tab the editor is shown in; null for editors embedded elsewhere. */
fun EditorLayoutEntity.ownerTab(): TabEntity? = entitiesOfClass(TabEntity::class).firstOrNull { it.content == this || it.content == editor }

/** Lays out an editor of [document] when it has none. */
context(ChangeScope)
fun EditorLayoutEntity.Companion.changeEditorLayout(document: DocumentEntity) {
  if (document.editors.none { it.layout != null }) createEditor(document, emptyList())
}

/** The carets of an input's editor state. */
val andel.editor.Editor.multiCaret: MultiCaret get() = MultiCaret(caretList)

/** The lines of the editor as laid out. */
val EditorLayoutEntity.linesCache: LinesCache get() = LinesCache
