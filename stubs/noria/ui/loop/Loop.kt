// Stand-in for the host's UI loop (noria.ui.loop): the window manager as a composition local.
package noria.ui.loop

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import noria.windowManagement.WindowManager

val LocalWindowManager: ProvidableCompositionLocal<WindowManager> = staticCompositionLocalOf { WindowManager.Default }
@get:JvmName("getLocalWindowManagerLower")
val localWindowManager: ProvidableCompositionLocal<WindowManager> get() = LocalWindowManager
