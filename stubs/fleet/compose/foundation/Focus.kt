// Stand-in for the host's focus helpers (fleet.compose.foundation): focus data becomes the context of actions performed while focused, and context actions are found while drawn.
package fleet.compose.foundation

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import fleet.frontend.layout.windowContext
import noria.model.Action
import noria.model.ActionContext
import noria.model.DataKey
import java.util.concurrent.CopyOnWriteArrayList

/** What a focus-data block puts: keys and their values. */
class FocusDataBuilder {
  internal var context = ActionContext()
  fun <T> put(key: DataKey<T>, value: T) {
    context = context.put(key, value)
  }
}

/** While this part has focus, actions are performed with the data [f] puts. */
fun Modifier.focusData(f: FocusDataBuilder.() -> Unit): Modifier = onFocusChanged { state ->
  if (state.hasFocus) {
    val built = FocusDataBuilder().apply(f).context
    ActionContext.focused = ActionContext(ActionContext.focused.data + built.data, ActionContext.focused.localActions)
  }
}

/** The context actions of the parts drawn now, the latest drawn first. */
private val drawnActions = CopyOnWriteArrayList<List<Action>>()

/**
 * The context of what a drawn view performs: the window it is shown in (the host's one window), under the focused
 * part's data; the focused part's actions are found first, then those of every drawn part.
 */
val drawnViewContext: ActionContext
  get() = ActionContext.focused.let { ActionContext(windowContext().data + it.data, it.localActions + drawnActions.flatten()) }

/** While this part is drawn, [actions] are found for triggers performed in a drawn view; while it has focus, first. */
fun Modifier.contextActions(vararg actions: Action?): Modifier = composed {
  val given = actions.filterNotNull()
  DisposableEffect(given) {
    drawnActions.add(0, given)
    onDispose { drawnActions.remove(given) }
  }
  onFocusChanged { state -> if (state.hasFocus) ActionContext.focused = ActionContext.focused.withActions(given) }
}

@JvmName("contextActionsOf")
fun Modifier.contextActions(actions: List<Action>): Modifier = contextActions(*actions.toTypedArray())

/** Focus goes to [requester] when this part is entered. */
fun Modifier.defaultFocusOnEnter(requester: FocusRequester): Modifier = focusProperties { onEnter = { requester.requestFocus() } }

fun Modifier.nonFocusable(): Modifier = focusProperties { canFocus = false }

fun Modifier.focusTraversalScope(): Modifier = focusGroup()
