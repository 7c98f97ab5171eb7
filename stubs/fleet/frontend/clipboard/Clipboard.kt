// Stand-in for the host's clipboard (fleet.frontend.clipboard): no system clipboard here, so the window manager keeps what is copied.
package fleet.frontend.clipboard

import noria.windowManagement.WindowManager
import java.util.concurrent.ConcurrentHashMap

private val clipboards = ConcurrentHashMap<WindowManager, String>()

/** What was last put to [this] window manager's clipboard, or null. */
val WindowManager.clipboardText: String? get() = clipboards[this]

suspend fun WindowManager.putToClipboard(text: String) {
  clipboards[this] = text
}
