// Stand-in for the host platform's editor front end (fleet.frontend.editor): visible editors, their layout and carets, and text search queries.
package fleet.frontend.editor

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.editor.EditorScrollKind
import com.jetbrains.rhizomedb.ChangeScope
import andel.text.TextRange
import fleet.api.FileAddress
import fleet.common.document.EditorVisibleTextRange
import fleet.common.document.newEditor
import fleet.common.document.openFileDocument
import fleet.kernel.change
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.entity
import fleet.common.document.EditorEntity

/** An editor shown in the window. */
interface VisibleEditorEntity : LegacyEntity {
  @CascadeDeleteBy
  var editor: EditorEntity
}

/** Where an editor sits; [userActionTimestamp] is (time in ms, counter) of the last user action in it. */
data class EditorLayoutEntity(override val eid: EID) : Entity {
  val editor: EditorEntity by EditorAttr
  val userActionTimestamp: Pair<Long, Long>? by UserActionAttr

  companion object : EntityType<EditorLayoutEntity>(EditorLayoutEntity::class, ::EditorLayoutEntity) {
    val EditorAttr = requiredRef<EditorEntity>("editor", RefFlags.CASCADE_DELETE_BY, RefFlags.UNIQUE)
    val UserActionAttr = optionalTransient<Pair<Long, Long>>("userActionTimestamp")
    val ScrollTargetAttr = optionalTransient<TextRange>("scrollTarget")

    /** Ids of the editor's intervals (highlights, gutter widgets). */
    val nextId = java.util.concurrent.atomic.AtomicLong()
  }

  /** Makes [entity] the editor's modal entity at [place] while it exists. */
  fun registerModalEntity(changeScope: ChangeScope, entity: Entity, place: EditorModalityPlace) {
    changeScope.new(EditorModalEntity::class) {
      layout = this@EditorLayoutEntity
      this.entity = entity
      this.place = place
    }
  }
}

enum class EditorModalityPlace { Interline, Popup }

/** What holds an editor's input (a prompt interline, a popup) until it is deleted. */
interface EditorModalEntity : LegacyEntity {
  @CascadeDeleteBy
  var layout: EditorLayoutEntity
  @CascadeDeleteBy
  var entity: Entity
  var place: EditorModalityPlace
}

/** Asks the editor to bring [from]..[to] into view. */
fun ChangeScope.scrollTo(layout: EditorLayoutEntity, from: Long, to: Long, horizontal: EditorScrollKind, vertical: EditorScrollKind, animated: Boolean) {
  update(layout) { it[EditorLayoutEntity.ScrollTargetAttr] = TextRange(from, to) }
}

val EditorEntity.layout: EditorLayoutEntity? get() = entity(EditorLayoutEntity.EditorAttr, this)

class MultiCaret(val carets: List<Caret>) {
  val primaryCaret: Caret get() = carets.first()
}

val EditorEntity.multiCaret: MultiCaret get() = MultiCaret(carets)

/** A text search: [text] found as is or as a regex, in file contents or (with [pathMatchOnly]) in paths. */
class TextSearchQuery(
  val text: String,
  val caseSensitive: Boolean = false,
  val regex: Boolean = false,
  val pathMatchOnly: Boolean = false,
  val maxResultsPerFile: Int = Int.MAX_VALUE,
  val limit: Int = 1000,
) {
  constructor(query: String, caseSensitive: Boolean, isRegEx: Boolean, maxResultsPerFile: Int) :
    this(query, caseSensitive, isRegEx, false, maxResultsPerFile)

  constructor(query: String, caseSensitive: Boolean, useRegularExpressions: Boolean, pathMatchOnly: Boolean, limit: Int) :
    this(query, caseSensitive, useRegularExpressions, pathMatchOnly, Int.MAX_VALUE, limit)

  override fun toString(): String = "TextSearchQuery($text, regex=$regex)"
}

private var userActions = 0L

/**
 * Opens [fileAddress] in a visible editor with the caret at [caretOffset] (selecting [selection] when given),
 * the whole text visible; the last editor opened is the one the user acted in last. Null when the file cannot be read.
 */
suspend fun openVisibleEditor(fileAddress: FileAddress, caretOffset: Long = 0, selection: TextRange? = null): EditorEntity? {
  val document = runCatching { openFileDocument(fileAddress) }.getOrNull() ?: return null
  return change {
    val editor = newEditor(document, caretOffset)
    if (selection != null) {
      update(editor) { it[EditorEntity.CaretsAttr] = listOf(Caret(CaretPosition(selection.end, selection.start, selection.end))) }
    }
    new(EditorLayoutEntity) {
      it[EditorLayoutEntity.EditorAttr] = editor
      it[EditorLayoutEntity.UserActionAttr] = System.currentTimeMillis() to ++userActions
    }
    new(VisibleEditorEntity::class) { this.editor = editor }
    new(EditorVisibleTextRange::class) {
      this.editor = editor
      this.document = document
      this.visibleTextRange = TextRange(0, document.text.charsCount())
    }
    editor
  }
}
