// Stand-in for the host's action system (noria.model): actions are registered by trigger; performAction finds one and runs its callback.
package noria.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

/** What names an action: a shortcut's or a button's target. */
interface Trigger {
  val id: String
}

private data class TriggerId(override val id: String) : Trigger

fun Trigger(id: String): Trigger = TriggerId(id)

enum class CommonTrigger : Trigger {
  Confirm, ConfirmDialog, Cancel, QuickFixes;
  override val id: String get() = name
}

/** A key of the data an action reads from the place it is performed in. */
class DataKey<T>(val name: String) {
  override fun toString() = name
}

object CommonDataKeys {
  val windowManagerActionDataKey = DataKey<noria.windowManagement.WindowManager>("windowManager")
}

/** The data an action is performed with. */
class ActionContext(val data: Map<DataKey<*>, Any?> = emptyMap(), val localActions: List<Action> = emptyList()) {
  fun <T> put(key: DataKey<T>, value: T): ActionContext = ActionContext(data + (key to value), localActions)
  fun withActions(actions: List<Action>): ActionContext = ActionContext(data, actions + localActions)
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = data[key] as T?
  fun performAction(trigger: Trigger): Boolean = noria.model.performAction(this, trigger)
  fun performAction(action: Action): Boolean = noria.model.performAction(this, action)

  companion object {
    val Empty = ActionContext()

    /** The context of the focused part of the screen (its focus data and context actions), or empty. */
    @Volatile
    var focused: ActionContext = Empty
  }
}

sealed class ActionOwnerData {
  data class ActionOwnerName(val name: String, val exclusive: Boolean = false) : ActionOwnerData()
}

enum class Propagate { STOP, CONTINUE }

/** A value the action needs from its context; the action is unavailable without it. */
class Requirement<T>(val key: DataKey<T>, private val builder: ActionBuilder) {
  val value: T get() = builder.context[key] ?: error("No $key in the action context")
}

/** What performing an action gives its callback. */
class PerformScope(val actionContext: ActionContext) {
  val coroutineScope: CoroutineScope get() = actionScope
}

/** The outcome of presenting an action: whether it shows, its name, and what it does. */
class Presenter(var name: String, var hidden: Boolean = false, var enabled: Boolean = true, var callback: ((PerformScope) -> Unit)? = null)

/** The receiver of an action's `dynamic` block: sets visibility, name and callback. */
class PresenterScope internal constructor(private val builder: ActionBuilder) {
  private val presenter get() = builder.presenter
  val __internalActionContext: ActionContext get() = builder.context
  var hidden: Boolean
    get() = presenter.hidden
    set(value) { presenter.hidden = value }
  var enabled: Boolean
    get() = presenter.enabled
    set(value) { presenter.enabled = value }
  var name: String
    get() = presenter.name
    set(value) { presenter.name = value }
  var description: String? = null
  fun <T> getValue(req: Requirement<T>): T = req.value
  fun callback(f: (PerformScope) -> Unit): Presenter {
    presenter.callback = f
    return presenter
  }
}

/** The receiver of [buildAction]: states requirements, a callback or a dynamic presentation. */
class ActionBuilder internal constructor(val context: ActionContext, name: String) {
  internal val presenter = Presenter(name)
  internal var supervisorAllowed = false
  fun <T> required(key: DataKey<T>): Requirement<T> = Requirement(key, this).also { requirements += key }
  internal val requirements = mutableListOf<DataKey<*>>()
  fun callback(f: (PerformScope) -> Unit): Presenter {
    presenter.callback = f
    return presenter
  }
  fun dynamic(f: PresenterScope.() -> Unit) {
    if (requirements.all { context.data[it] != null }) PresenterScope(this).f() else presenter.hidden = true
  }
  fun allowSupervisor() {
    supervisorAllowed = true
  }
}

class Action(val identifier: Trigger, val name: String, private val build: ActionBuilder.() -> Any?) {
  val trigger: Trigger get() = identifier

  /** Presents the action in [context]: its name, visibility and callback there. */
  fun present(context: ActionContext): Presenter {
    val builder = ActionBuilder(context, name)
    builder.build()
    if (builder.requirements.any { context.data[it] == null }) builder.presenter.hidden = true
    return builder.presenter
  }
}

fun buildAction(trigger: Trigger, name: String, build: ActionBuilder.() -> Any?): Action = Action(trigger, name, build)

fun buildAction(trigger: String, name: String, build: ActionBuilder.() -> Any?): Action = Action(Trigger(trigger), name, build)

internal val actionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** The actions the plug-in registered, by trigger. */
object ActionRegistry {
  private val actions = java.util.concurrent.ConcurrentHashMap<String, Action>()
  fun register(action: Action) {
    actions[action.identifier.id] = action
  }
  fun find(trigger: Trigger): Action? = actions[trigger.id]
  fun all(): List<Action> = actions.values.toList()
}

/** The receiver of an `actions { }` block: each `action(...)` is registered. */
class ActionsScope {
  fun action(trigger: Trigger, name: String, build: ActionBuilder.() -> Any?): Action =
    buildAction(trigger, name, build).also { ActionRegistry.register(it) }
  fun action(action: Action): Action = action.also { ActionRegistry.register(it) }
}

fun registerActions(f: ActionsScope.() -> Unit) = ActionsScope().f()

/** Runs [action] in [context] if it is visible, enabled and has a callback; says whether it ran. */
fun performAction(context: ActionContext, action: Action): Boolean {
  val presenter = action.present(context)
  val callback = presenter.callback ?: return false
  if (presenter.hidden || !presenter.enabled) return false
  callback(PerformScope(context))
  return true
}

/** Finds the action registered for [trigger] and performs it; says whether one ran. */
fun performAction(context: ActionContext, trigger: Trigger): Boolean {
  val action = context.localActions.firstOrNull { it.identifier.id == trigger.id } ?: ActionRegistry.find(trigger)
  if (action == null) {
    println("No action registered for ${trigger.id}")
    return false
  }
  return performAction(context, action)
}

/** Performs [trigger] with no context given, as a dialog's default action does: in the context of the window it is shown in. */
fun performAction(trigger: Trigger): Boolean = performAction(fleet.frontend.layout.windowContext(), trigger)
