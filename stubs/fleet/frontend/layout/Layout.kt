// Stand-in for the host platform's window layout (fleet.frontend.layout): one window, and dialogs shown in it, kept in HostDialogs so the host can print them.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.actions.FleetDataKeys
import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.windowManagement.WindowManager
import java.util.concurrent.CopyOnWriteArrayList

/** An entity that actions can be run for. */
interface ActionOwnerEntity : LegacyEntity

/** A piece of the window layout. */
interface LayoutEntity : LegacyEntity {
  var parent: LayoutEntity?
  var focusCounter: Long
  var useCounter: Long
}

interface WindowEntity : LayoutEntity {
  var title: String
}

enum class CloseOn { CANCEL, CLICK_OUTSIDE, FOCUS_LOST, ESCAPE }

enum class ConfirmDialogCommand { CLOSE, KEEP, KEEP_OPEN }

/** A dialog; shown in a window by [showDialog]. */
interface DialogEntity : LayoutEntity {
  var closeOn: Set<CloseOn>
  var focusPolicy: DialogFocusPolicy
  var defaultAction: (() -> ConfirmDialogCommand)?
}

/** The dialogs shown so far, in order. */
object HostDialogs {
  val shown: MutableList<DialogEntity> = CopyOnWriteArrayList()
  var onShow: (DialogEntity) -> Unit = {}
}

/** The window, made the first time. */
fun ChangeScope.ensureWindow(): WindowEntity =
  entitiesOfClass(WindowEntity::class).firstOrNull() ?: new(WindowEntity::class) {
    title = "Workspace"
    parent = null
    focusCounter = 1
    useCounter = 0
  }

fun lastFocusedWindow(): WindowEntity? = entitiesOfClass(WindowEntity::class).maxByOrNull { it.focusCounter }

/** What actions performed in [window] (from its views and dialogs) get: the window and its window manager. */
fun windowContext(window: WindowEntity? = lastFocusedWindow()): ActionContext =
  ActionContext.Empty.put(CommonDataKeys.windowManagerActionDataKey, WindowManager.Default).let { c -> window?.let { c.put(FleetDataKeys.window, it) } ?: c }

fun ChangeScope.showDialog(window: WindowEntity?, dialog: DialogEntity) {
  dialog.parent = window
  HostDialogs.shown.add(dialog)
  HostDialogs.onShow(dialog)
}

/** Takes [this] out of the window it is shown in. */
fun LayoutEntity.detach() {
  parent = null
}
