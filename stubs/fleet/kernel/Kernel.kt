// Stand-in for the host platform's kernel (fleet.kernel): transactions, sagas, durable entities and reactive waits over the in-memory entity store.
package fleet.kernel

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.ChangeScopeImpl
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.Store
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.kernel.rete.UnsatisfiedMatchException
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.Query
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.builtins.serializer
import kotlin.reflect.KClass

/** Runs [f] as one transaction on the store: its writes are seen by others when it returns. */
fun <T> change(f: ChangeScope.() -> T): T = Store.transact { ChangeScopeImpl.f() }

/** The scope of writes to shared (durable) entities; here the same store as [ChangeScope]. */
abstract class SharedChangeScope : ChangeScope()

fun <T> ChangeScope.shared(f: SharedChangeScope.() -> T): T = ChangeScopeImpl.f()

/** Runs [f] in its own transaction, in [this] scope. */
fun <T> CoroutineScope.changeAsync(f: ChangeScope.() -> T): Deferred<T> = async { change(f) }

/** Launches [body] in [this] scope; it is cancelled when one of [inTransact] is deleted. */
fun <T> CoroutineScope.saga(vararg inTransact: Entity?, body: suspend CoroutineScope.() -> T): Deferred<T> {
  val entities = inTransact.filterNotNull().toTypedArray()
  return async { withEntities(*entities) { body() } }
}

fun <T> saga(scope: CoroutineScope, vararg inTransact: Any?, body: suspend CoroutineScope.() -> T): Deferred<T> =
  scope.saga(*inTransact.filterIsInstance<Entity>().toTypedArray(), body = body)

/** Runs [body] while [condition] holds; when a change makes it false, [body] is cancelled with [UnsatisfiedMatchException]. */
suspend fun <T> withCondition(condition: suspend () -> Boolean, body: suspend CoroutineScope.() -> T): T = coroutineScope {
  if (!condition()) throw UnsatisfiedMatchException("condition does not hold")
  val work = async { body() }
  val watcher = launch {
    Store.version.first { !(runCatching { condition() }.getOrNull() ?: false) }
    work.cancel(UnsatisfiedMatchException("condition no longer holds"))
  }
  try {
    work.await()
  }
  finally {
    watcher.cancel()
  }
}

/** Runs [body] while all the entities among [entities] exist. */
suspend fun <T> withEntities(vararg entities: Any?, body: suspend CoroutineScope.() -> T): T {
  val watched = entities.filterIsInstance<Entity>()
  return withCondition({ watched.all { Store.exists(it.eid) } }, body)
}

/** Waits until [f] gives a value: [f] is asked again after each change (and every 100 ms). */
suspend fun <T : Any> waitForNotNull(f: () -> T?): T {
  while (true) {
    val version = Store.version.value
    Store.strictly { f() }?.let { return it }
    withTimeoutOrNull(100) { Store.version.first { it != version } }
  }
}

private val pendingKey = ThreadLocal<UID?>()

/** Creates entities keyed by [key]: the first entity [f] creates gets the durable id made from [key]. */
fun <T> SharedChangeScope.withKey(key: Any, f: SharedChangeScope.() -> T): T {
  val old = pendingKey.get()
  pendingKey.set(key as? UID ?: UID(java.util.UUID.nameUUIDFromBytes(key.toString().toByteArray()).toString()))
  try {
    return f()
  }
  finally {
    pendingKey.set(old)
  }
}

internal fun pendingKeyUid(): UID? = pendingKey.get()?.also { pendingKey.set(null) }

/** The one entity of class [kClass], created when there is none, then changed by [f]. */
fun <E : Entity> ChangeScope.newOrMutateSingleton(kClass: KClass<E>, f: E.() -> Unit): E {
  val entity = entitiesOfClass(kClass).firstOrNull() ?: new(kClass)
  entity.f()
  return entity
}

/** Durable entities: each created entity gets a [UID] in [id]. */
object Durable : Mixin<Entity>("fleet.kernel.Durable") {
  val id: Attribute<Entity, UID> = requiredValue("id", UID.serializer())
  val StorageKeyAttr: Attribute<Entity, Any?> = optionalTransient("storageKey")
  @get:JvmName("storageKeyAttrLower")
  val storageKeyAttr: Attribute<Entity, Any?> get() = StorageKeyAttr
}

/** An interface-style durable entity; [uid] is [Durable.id]. */
interface DurableEntity : LegacyEntity {
  val uid: UID
}

interface SharedEntity : DurableEntity

/** The type of a new-style durable entity. */
open class DurableEntityType<E : Entity>(entityClass: KClass<E>, ctor: (Int) -> E, vararg mixins: Mixin<in E>) :
  EntityType<E>(entityClass, ctor, *mixins)

val Entity.uid: UID get() = Store.read(eid, Durable.id.id) as UID

/** The entity with this durable id, if it exists and is an [E]. */
inline fun <reified E : Any> UID.byUidOrNull(): E? = entity(Durable.id, this) as? E

/** Runs [body] for each live entity of class [E], cancelling it when the entity is deleted. */
suspend inline fun <reified E : Entity> launchOnEachEntity(noinline body: suspend CoroutineScope.(E) -> Unit) {
  Query { entitiesOfClass(E::class) }.launchOnEach(body)
}
