// Stand-in for the host platform's editor interlines (fleet.frontend.editor.components): blocks between an editor's lines, held as entities at an anchor, drawn by the renderer registered for their class.
package fleet.frontend.editor.components

import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.operation.Sticky
import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.common.document.createAnchor
import fleet.kernel.plugins.ContributionScope
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.ui.components.editor.EditorData
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass

interface EditorInterlineEntity : RetractableEntity, LegacyEntity {
  @CascadeDeleteBy
  var editor: EditorEntity
  var interlineId: Long
  var lineBasedHeight: LineBasedHeight
}

/** Where an interline sits: at its anchor's line. */
interface EditorInterlinePlace : LegacyEntity {
  @CascadeDeleteBy
  var interline: EditorInterlineEntity
  @CascadeDelete
  var anchor: LocalAnchor
}

val EditorInterlineEntity.anchor: LocalAnchor? get() = lookupOne(EditorInterlinePlace::interline, this)?.anchor

/** An interline as its renderer gets it. */
class EntityBasedInterline(val entity: EditorInterlineEntity)

private val interlineIds = AtomicLong()

/** Creates an interline entity of [kClass] in [editor] at [offset]; [init] sets its own properties. */
fun <E : EditorInterlineEntity> ChangeScope.newEditorInterline(
  kClass: KClass<E>, editor: EditorEntity, offset: Long, sticky: Sticky, focusable: Boolean, binding: Interline.Binding,
  fullWidth: Boolean, inGutter: Boolean, height: LineBasedHeight, modal: Boolean, placement: Interline.Placement,
  init: E.() -> Unit,
): E {
  val interline = new(kClass) {
    this.editor = editor
    interlineId = interlineIds.incrementAndGet()
    lineBasedHeight = height
    init()
  }
  val anchor = createAnchor(editor.document, offset, bias = sticky)
  new(EditorInterlinePlace::class) {
    this.interline = interline
    this.anchor = anchor
  }
  return interline
}

typealias InterlineRenderer = @Composable NoriaContext.(EntityBasedInterline, BoundedOpenMap<EditorData, Any>) -> Unit

/** The interline renderers plug-ins registered, by interline class. */
object InterlineRenderers {
  val renderers: MutableMap<KClass<*>, InterlineRenderer> = java.util.concurrent.ConcurrentHashMap()
}

fun ContributionScope.interlineRenderer(kClass: KClass<out EditorInterlineEntity>, renderer: InterlineRenderer) {
  InterlineRenderers.renderers[kClass] = renderer
  contribute(renderer)
}
