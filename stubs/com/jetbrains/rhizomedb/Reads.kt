// Stand-in for the host platform's entity store (com.jetbrains.rhizomedb): reads, inside or outside a transaction.
package com.jetbrains.rhizomedb

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

/** The value of [attribute] (null when unset or the entity is gone). */
@Suppress("UNCHECKED_CAST")
operator fun <T> Entity.get(attribute: Attribute<*, T>): T =
  (Store.read(eid, attribute.id) ?: if (attribute.many) emptySet<Any?>() else null) as T

fun <T> Entity.getRequired(attribute: Attribute<*, T>): T {
  if (!Store.exists(eid)) throw EntityDoesNotExistException("$this does not exist")
  @Suppress("UNCHECKED_CAST")
  return (Store.read(eid, attribute.id) ?: error("$this has no value for $attribute")) as T
}

fun <T> Entity.getOrNull(attribute: Attribute<*, T>): T? = this[attribute]

fun Entity.exists(): Boolean = Store.exists(eid)

@JvmName("existsOf")
fun exists(entity: Entity): Boolean = Store.exists(entity.eid)

fun <E : Entity> E.takeIfExists(): E? = takeIf { Store.exists(eid) }

@JvmName("takeIfExistsOf")
fun <E : Entity> takeIfExists(entity: E?): E? = entity?.takeIfExists()

/** The entities whose [attribute] holds [value]. */
@Suppress("UNCHECKED_CAST")
fun <E : Entity, T> entities(attribute: Attribute<E, T>, value: T): List<E> = Store.lookup(attribute, value) as List<E>

@JvmName("entitiesOf")
fun <E : Entity, T> Attribute<E, T>.entities(value: T): List<E> = entities(this, value)

/** The entity whose [attribute] holds [value], or null (the first one if several). */
fun <E : Entity, T> entity(attribute: Attribute<E, T>, value: T): E? = entities(attribute, value).firstOrNull()

@JvmName("entityOf")
fun <E : Entity, T> Attribute<E, T>.entity(value: T): E? = entity(this, value)

/** The entity by id, or null when it does not exist. */
fun entity(eid: EID): Entity? = if (Store.exists(eid)) Store.instance(eid) else null

/** All live entities of [type]. */
fun <E : Entity> byEntityType(type: EntityType<E>): List<E> = type.all()

/** All live entities whose class implements [kClass]. */
fun <E : Any> byEntityType(kClass: KClass<E>): List<E> = Store.entitiesOf(kClass)

fun <E : Entity> entities(type: EntityType<E>): List<E> = type.all()

/** Interface-style entities of class [E] whose [property] equals [value]. */
inline fun <reified E : Entity, T> lookup(property: KProperty1<E, T>, value: T): List<E> =
  com.jetbrains.rhizomedb.impl.lookupImpl(DbContext.threadBound.impl, property, value, E::class)

inline fun <reified E : Entity, T> lookupOne(property: KProperty1<E, T>, value: T): E? = lookup(property, value).firstOrNull()

/** The [E] entity whose [property] equals [value], created with [init] (after setting [property]) when none does. */
inline fun <reified E : Entity, T> ChangeScope.getOrCreate(property: KProperty1<E, T>, value: T, noinline init: E.() -> Unit = {}): E =
  lookupOne(property, value) ?: new(E::class) {
    Store.write(eid, Store.legacyAttribute(property), value)
    init()
  }

/** All live entities whose class implements [kClass]. */
fun <E : Any> entitiesOfClass(kClass: KClass<E>): List<E> = Store.entitiesOf(kClass)

/** The database a read runs against: always the one store here. */
class DbContext<out Q>(val impl: Q) {
  companion object {
    val threadBound: DbContext<Store> get() = DbContext(Store)
  }
}

