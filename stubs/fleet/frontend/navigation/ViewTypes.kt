// Stand-in for the host platform's navigation (fleet.frontend.navigation): view types registered by plug-ins, views opened at a location (kept as entities so the host can list them), editors and new documents.
package fleet.frontend.navigation

import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.document.DocumentCodeProfileEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.newDocument
import fleet.frontend.editor.layout
import fleet.frontend.editor.openVisibleEditor
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.navigation.common.api.ViewTypeId
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import noria.NoriaContext
import noria.model.Trigger
import noria.model.registerActions
import java.util.concurrent.ConcurrentHashMap

/** A kind of view, as an entity. */
interface ViewTypeEntity : LegacyEntity {
  var id: String

  companion object {
    fun byId(id: ViewTypeId<*>): ViewTypeEntity? = entitiesOfClass(ViewTypeEntity::class).firstOrNull { it.id == id.id }
  }
}

/** A view shown in a window: its type, where it points, and the entity it shows. */
interface ViewEntity<L> : LegacyEntity {
  var viewType: ViewTypeEntity
  var location: Any?
  var userEntity: Entity?
  var window: WindowEntity?
  var title: String
  var focusCounter: Long
}

/** A view an `Open` handler gives: the entity it shows, its title and content. */
class View<L>(val userEntity: Entity) {
  var sharedLayoutId: fleet.frontend.layout.SharedLayoutId? = null
  internal var location: (() -> L)? = null
  internal val header = Header()
  internal var renderer: (@androidx.compose.runtime.Composable NoriaContext.() -> Unit)? = null

  class Header {
    var displayName: String = ""
    var tooltipText: String? = null
    var icon: Any? = null
  }

  fun currentLocation(f: () -> L) {
    location = f
  }

  fun header(f: Header.() -> Unit) = header.f()

  fun Renderer(f: @androidx.compose.runtime.Composable NoriaContext.() -> Unit) {
    renderer = f
  }
}

/** An action the host makes for a view type: [jump] focuses its view in the window (opening one when none is shown), else it opens a new one. */
class ViewActionDefinition(val jump: Boolean) {
  val tags: MutableList<String> = mutableListOf()
  var trigger: Trigger? = null
  fun tag(tag: String) {
    tags += tag
  }
  fun trigger(trigger: Trigger) {
    this.trigger = trigger
  }
}

class DefaultLocationBuilder<L> {
  internal var location: (() -> L)? = null
  val actions: MutableList<ViewActionDefinition> = mutableListOf()
  fun defineJumpAction(f: ViewActionDefinition.() -> Unit) {
    actions += ViewActionDefinition(jump = true).apply(f)
  }
  fun defineNewAction(f: ViewActionDefinition.() -> Unit) {
    actions += ViewActionDefinition(jump = false).apply(f)
  }
  fun DefaultLocation(f: () -> L) {
    location = f
  }
}

class OpenScope<L> {
  fun View(userEntity: Entity, f: View<L>.() -> Unit): View<L> = View<L>(userEntity).apply(f)
}

/** A view type as a plug-in declares it. */
class ViewTypeBuilder<L>(val id: ViewTypeId<L>, val serializer: KSerializer<L>) {
  var icon: Any? = null
  var displayName: String = ""
  var defaultPosition: ToolPosition? = null
  internal val default = DefaultLocationBuilder<L>()
  internal var open: (suspend OpenScope<L>.(L) -> View<L>?)? = null

  fun defaultLocation(f: DefaultLocationBuilder<L>.() -> Unit) = default.f()

  fun Open(f: suspend OpenScope<L>.(L) -> View<L>?) {
    open = f
  }
}

/** The view types the plug-ins declared, by id. */
object ViewTypes {
  val registered: MutableMap<String, ViewTypeBuilder<*>> = ConcurrentHashMap()
}

fun <L> ContributionScope.viewType(id: ViewTypeId<L>, serializer: KSerializer<L>, f: ViewTypeBuilder<L>.() -> Unit) {
  val builder = ViewTypeBuilder(id, serializer).apply(f)
  ViewTypes.registered[id.id] = builder
  change { viewTypeEntity(id) }
  contribute(builder)
  registerActions {
    for (definition in builder.default.actions) {
      val trigger = definition.trigger ?: continue
      action(trigger, (if (definition.jump) "Focus " else "New ") + builder.displayName) {
        val window = required(FleetDataKeys.window)
        callback { scope ->
          scope.coroutineScope.launch {
            val shown = entitiesOfClass(ViewEntity::class).filter { it.viewType.id == id.id && it.window == window.value }.maxByOrNull { it.focusCounter }
            if (definition.jump && shown != null) change { shown.focusCounter = ++focusCounter }
            else builder.default.location?.let { navigate(id, it(), ShowOpts(window = window.value)) }
          }
        }
      }
    }
  }
}

/** Bumped each time a view is shown or focused: the view focused last holds the highest. */
private var focusCounter = 0L

/** The editor views: their location is the document's. */
val editorViewTypeId: ViewTypeId<DocumentLocation> = ViewTypeId("editor")

private fun ChangeScope.viewTypeEntity(id: ViewTypeId<*>): ViewTypeEntity =
  ViewTypeEntity.byId(id) ?: new(ViewTypeEntity::class) { this.id = id.id }

private suspend fun <L> showView(id: ViewTypeId<L>, location: L, userEntity: Entity?, title: String, showOpts: ShowOpts): ViewEntity<L> = change {
  val type = viewTypeEntity(id)
  @Suppress("UNCHECKED_CAST")
  new(ViewEntity::class) {
    viewType = type
    this.location = location
    this.userEntity = userEntity
    window = showOpts.window ?: showOpts.opener ?: showOpts.windowId ?: showOpts.preferredPosition
    this.title = title
    focusCounter = ++fleet.frontend.navigation.focusCounter
  } as ViewEntity<L>
}

/** Opens a view of [viewTypeId] at [location]: the view type's `Open` handler makes it (null when it makes none). */
suspend fun <L> navigate(viewTypeId: ViewTypeId<L>, location: L, showOpts: ShowOpts = ShowOpts()): ViewEntity<L>? {
  @Suppress("UNCHECKED_CAST")
  val builder = ViewTypes.registered[viewTypeId.id] as ViewTypeBuilder<L>?
  val open = builder?.open ?: return showView(viewTypeId, location, null, viewTypeId.id, showOpts)
  val view = OpenScope<L>().open(location) ?: return null
  return showView(viewTypeId, view.location?.invoke() ?: location, view.userEntity, view.header.displayName, showOpts)
}

/** Opens the file of [location] in an editor. */
suspend fun navigate(location: DocumentLocation, showOpts: ShowOpts = ShowOpts()): ViewEntity<DocumentLocation>? =
  location.address?.let { navigate(it, showOpts = showOpts) }

/** Opens [fileAddress] in an editor; null when the file cannot be read. */
suspend fun navigate(fileAddress: FileAddress, showOpts: ShowOpts = ShowOpts()): ViewEntity<DocumentLocation>? {
  val editor = openVisibleEditor(fileAddress) ?: return null
  return showView(editorViewTypeId, DocumentLocation(fileAddress), editor.layout, fileAddress.name, showOpts)
}

/** A new document holding [text]; tied to the file of [documentLocation] when it has one. */
fun ChangeScope.createDocument(
  text: Text,
  lineSeparator: Boolean = false,
  languageId: LanguageId? = null,
  mediaType: MediaType? = null,
  documentLocation: DocumentLocation? = null,
): DocumentEntity {
  val document = newDocument(text.charSequence().toString())
  if (languageId != null) new(DocumentCodeProfileEntity) {
    it[DocumentCodeProfileEntity.DocumentAttr] = document
    it[DocumentCodeProfileEntity.LanguageAttr] = languageId
  }
  documentLocation?.address?.let { address ->
    new(DocumentFileEntity::class) {
      this.document = document
      fileAddress = address
    }
  }
  return document
}
