// Stand-in for the host platform's view layout (fleet.frontend.layout): the window a view is in, and showing a view there again.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.navigation.ViewEntity

fun ViewEntity<*>.window(): WindowEntity? = window

/** Shows [view] (in the window of [opts] when it names one). */
fun ChangeScope.show(view: ViewEntity<*>, opts: ShowOpts) {
  (opts.window ?: opts.windowId ?: opts.opener)?.let { view.window = it }
}
