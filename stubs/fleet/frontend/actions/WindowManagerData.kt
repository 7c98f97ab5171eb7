// Stand-in for the host's action data (fleet.frontend.actions): the window manager an action is performed in.
package fleet.frontend.actions

import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.windowManagement.WindowManager

val ActionContext.windowManager: WindowManager get() = this[CommonDataKeys.windowManagerActionDataKey] ?: WindowManager.Default
