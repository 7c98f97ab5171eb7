// Stand-in for the host platform's plug-in loading (fleet.kernel.plugins): creates a plug-in class, calls its load function and starts its workers.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.ChangeScopeImpl
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityBuilder
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Store
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import com.jetbrains.rhizomedb.impl.registerSchema
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import fleet.kernel.change
import fleet.kernel.saga
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import fleet.ai.frontend.auth.enterprise.provideTbeSettings

/**
 * What a plug-in contributes to the host while it loads. Other stand-ins hang their contributions
 * (actions, view types, ...) on it as extensions and keep them in [contributions].
 */
open class ContributionScope {
  /** Everything contributed, in order: entity types, registrars, workers, and what other stand-ins add. */
  val contributions: MutableList<Any> = mutableListOf()

  internal val workers: MutableList<suspend CoroutineScope.() -> Unit> = mutableListOf()

  fun contribute(contribution: Any) {
    contributions.add(contribution)
  }

  /** Declares a new-style entity type (or mixin); its attributes are ready to use. */
  fun register(type: Attributes<*>) = contribute(type)

  /** Registers an interface-style entity's generated schema. */
  fun register(registrar: SchemaRegistrar) {
    registerSchema(registrar)
    contribute(registrar)
  }

  /** Creates an entity now, in its own transaction. */
  fun <E : Entity> new(type: EntityType<E>, init: EntityBuilder.Target<E>.(EntityBuilder.Target<E>) -> Unit = {}): E =
    Store.transact { ChangeScopeImpl.new(type, init) }.also { contribute(it) }
}

/** Work that starts with the plug-in, in its [PluginScope], and runs until the plug-in unloads. */
fun ContributionScope.worker(body: suspend CoroutineScope.() -> Unit) {
  workers.add(body)
  contribute(body)
}

/** Marks a function that contributes to the host. */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class ContributionPoint

/** The scope the plug-in's work lives in: cancelled when the plug-in unloads. */
class PluginScope(coroutineScope: CoroutineScope) : CoroutineScope by coroutineScope {
  /** Runs [f] in its own transaction, in this scope. */
  fun <T> changeAsync(f: ChangeScope.() -> T): Deferred<T> = async { change(f) }

  /** Launches [body] in this scope; it is cancelled when one of [inTransact] is deleted. */
  fun <T> saga(vararg inTransact: Entity?, body: suspend CoroutineScope.() -> T): Deferred<T> =
    (this as CoroutineScope).saga(*inTransact, body = body)
}

/** The class the host creates and loads. */
interface Plugin {
  fun ContributionScope.load(pluginScope: PluginScope)
}

class LoadedPlugin(val plugin: Plugin, val contributions: ContributionScope, val pluginScope: PluginScope)

/** Creates the host's providers, then the plug-in class [className], calls its load function in [scope], then starts its workers there. */
fun loadPlugin(className: String, scope: CoroutineScope): LoadedPlugin {
  Store.transact { ChangeScopeImpl.provideTbeSettings() }
  val plugin = Class.forName(className).getDeclaredConstructor().newInstance() as Plugin
  return loadPlugin(plugin, scope)
}

fun loadPlugin(plugin: Plugin, scope: CoroutineScope): LoadedPlugin {
  val contributions = ContributionScope()
  val pluginScope = PluginScope(scope)
  with(plugin) { contributions.load(pluginScope) }
  contributions.workers.forEach { pluginScope.launch(block = it) }
  return LoadedPlugin(plugin, contributions, pluginScope)
}

/**
 * Runs [body] in its own transaction once this entity is deleted (unless [scope] ends first): only after the
 * transaction this is called in has committed, which may be the one that creates the entity.
 */
fun Entity.onDispose(scope: CoroutineScope, body: ChangeScope.() -> Unit): Job {
  val calledAt = Store.version.value
  return scope.launch {
    Store.version.first { it > calledAt && !Store.exists(eid) }
    Store.transact { ChangeScopeImpl.body() }
  }
}
