// Stand-in for the host platform's entity store (com.jetbrains.rhizomedb): the transaction scope that creates, updates and deletes entities.
package com.jetbrains.rhizomedb

import fleet.kernel.Durable
import fleet.kernel.SharedChangeScope
import fleet.kernel.pendingKeyUid
import fleet.util.UID
import kotlin.reflect.KClass

/** Sets attribute values of an entity being created or updated: `EntityBuilder { this[Attr] = value }`. */
fun interface EntityBuilder {
  fun Target<*>.build()

  /** The entity being built; `it[Attr] = value` or `it.set(Attr, value)`. */
  interface Target<E : Entity> {
    val entity: E
    operator fun <T> set(attribute: Attribute<*, T>, value: T)
    operator fun <T> get(attribute: Attribute<*, T>): T
  }
}

private class TargetImpl<E : Entity>(override val entity: E) : EntityBuilder.Target<E> {
  override fun <T> set(attribute: Attribute<*, T>, value: T) = Store.write(entity.eid, attribute, value)
  override fun <T> get(attribute: Attribute<*, T>): T = entity[attribute]
}

/**
 * What a transaction (`change { }`) can do. Reads (entity, entities, lookup, ...) are free functions
 * that work everywhere; inside a transaction they see its own writes.
 */
abstract class ChangeScope {
  fun <E : Entity> new(type: EntityType<E>, init: EntityBuilder.Target<E>.(EntityBuilder.Target<E>) -> Unit = {}): E =
    Store.create(type) { e: E ->
      val target = TargetImpl(e)
      target.init(target)
      if (Store.read(e.eid, Durable.id.id) == null) Store.write(e.eid, Durable.id, pendingKeyUid() ?: UID.random())
    }

  fun <E : Entity> new(type: EntityType<E>, builder: EntityBuilder): E = new(type) { with(builder) { it.build() } }

  /** Creates an interface-style entity; the lambda sets its properties (`this.a = ...`) or uses `it`. */
  fun <E : Entity> new(kClass: KClass<E>, init: E.(E) -> Unit = {}): E =
    Store.create(Store.legacyKind(kClass)) { e: E ->
      if (Store.read(e.eid, Durable.id.id) == null) Store.write(e.eid, Durable.id, pendingKeyUid() ?: UID.random())
      e.init(e)
    }

  fun <E : Entity> update(entity: E, init: EntityBuilder.Target<E>.(EntityBuilder.Target<E>) -> Unit) {
    val target = TargetImpl(entity)
    Store.transact { target.init(target) }
  }

  fun <E : Entity> update(entity: E, builder: EntityBuilder) = update(entity) { with(builder) { it.build() } }

  fun delete(entity: Entity) = Store.delete(entity.eid)

  @JvmName("deleteThis")
  fun Entity.delete() = Store.delete(eid)

  operator fun <T> Entity.set(attribute: Attribute<*, T>, value: T) = Store.write(eid, attribute, value)

  /** Adds [value] to a many attribute. */
  fun <T> add(entity: Entity, attribute: Attribute<*, Set<T>>, value: T) = Store.addValue(entity.eid, attribute, value)

  /** Removes [value] from a many attribute. */
  fun <T> remove(entity: Entity, attribute: Attribute<*, Set<T>>, value: T) = Store.removeValue(entity.eid, attribute, value)
}

/** Deletes this entity (in the running transaction, or in its own). */
fun Entity.delete() = Store.delete(eid)

/** The scope every transaction runs with. */
object ChangeScopeImpl : SharedChangeScope()
