// Stand-in for the host platform's entity store (com.jetbrains.rhizomedb): attributes and entity types.
package com.jetbrains.rhizomedb

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * One attribute of the store, with a global id. [E] is the entity type that declares it, [T] its value type.
 * A `many` attribute holds a Set of values ([add] / [remove] change it).
 */
class Attribute<E : Entity, T> internal constructor(
  val name: String,
  val serializer: KSerializer<*>?,
  val indexing: Indexing,
  val required: Boolean,
  val many: Boolean,
  val cascadeDelete: Boolean,
  val cascadeDeleteBy: Boolean,
) {
  val id: Int = Store.registerAttribute(this)

  operator fun getValue(thisRef: Entity, property: KProperty<*>): T = thisRef[this]
  operator fun setValue(thisRef: Entity, property: KProperty<*>, value: T) = Store.write(thisRef.eid, this, value)

  override fun toString(): String = name
}

/** Declares attributes named "<ident>/<name>"; base of [EntityType] and [Mixin]. */
abstract class Attributes<E : Entity>(val ident: String) {
  val attributes: MutableList<Attribute<E, *>> = mutableListOf()

  private fun <T> attr(name: String, serializer: KSerializer<*>?, indexing: Indexing, required: Boolean,
                       many: Boolean = false, flags: Array<out RefFlags> = emptyArray()): Attribute<E, T> =
    Attribute<E, T>("$ident/$name", serializer,
                    if (RefFlags.UNIQUE in flags) Indexing.UNIQUE else indexing, required, many,
                    RefFlags.CASCADE_DELETE in flags, RefFlags.CASCADE_DELETE_BY in flags).also { attributes.add(it) }

  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<E, T> =
    attr(name, serializer, indexing, true)

  fun <T : Any> optionalValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<E, T?> =
    attr(name, serializer, indexing, false)

  fun <T> manyValues(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<E, Set<T>> =
    attr(name, serializer, indexing, false, many = true)

  fun <T> requiredTransient(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<E, T> =
    attr(name, null, indexing, true)

  fun <T : Any> optionalTransient(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<E, T?> =
    attr(name, null, indexing, false)

  fun <T> manyTransient(name: String, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<E, Set<T>> =
    attr(name, null, indexing, false, many = true)

  fun <T : Entity> requiredRef(name: String, vararg flags: RefFlags): Attribute<E, T> =
    attr(name, null, Indexing.INDEXED, true, flags = flags)

  fun <T : Entity> optionalRef(name: String, vararg flags: RefFlags): Attribute<E, T?> =
    attr(name, null, Indexing.INDEXED, false, flags = flags)

  fun <T : Entity> manyRef(name: String, vararg flags: RefFlags): Attribute<E, Set<T>> =
    attr(name, null, Indexing.INDEXED, false, many = true, flags = flags)
}

/** A set of attributes shared by several entity types (e.g. a common parent attribute). */
abstract class Mixin<E : Entity>(ident: String) : Attributes<E>(ident) {
  constructor(kClass: KClass<E>) : this(kClass.qualifiedName ?: kClass.java.name)
}

/** What makes the entity object of a row. */
interface EntityKind {
  val entityClass: KClass<*>
  fun instantiate(eid: EID): Entity
}

/**
 * The type of a new-style entity, usually the companion of its data class (see [Entity]).
 * The entities it creates are made by [ctor] from their eid.
 */
open class EntityType<E : Entity>(
  override val entityClass: KClass<E>,
  val ctor: (EID) -> E,
  vararg val mixins: Mixin<in E>,
) : Attributes<E>(entityClass.qualifiedName ?: entityClass.java.name), EntityKind {
  override fun instantiate(eid: EID): Entity = ctor(eid)

  /** All live entities of this type. */
  fun all(): List<E> = Store.entitiesOf(this)

  fun singleOrNull(): E? = all().singleOrNull()

  fun single(): E = all().single()

  override fun toString(): String = ident
}
