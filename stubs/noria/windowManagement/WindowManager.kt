// Stand-in for the host's window manager (noria.windowManagement): no windows here; it keeps the URLs it is asked to browse.
package noria.windowManagement

class WindowManager {
  /** The URLs browsed, in order. */
  val openedUrls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

  companion object {
    val Default = WindowManager()
  }
}
