// Stand-in for the host platform's entity store runtime (com.jetbrains.rhizomedb.impl): what generated entity registrars and impls call.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityKind
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Store
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaGetter

/** Base of generated entity impls: equal by eid. */
abstract class BaseEntity(override val eid: Int, val entityClass: KClass<*>, val initialized: Boolean) : Entity {
  override fun equals(other: Any?): Boolean = other is Entity && other.eid == eid
  override fun hashCode(): Int = eid
  override fun toString(): String = "${entityClass.simpleName}($eid)"
}

/** Makes the entity object of a row (the generated *GeneratedSchema). */
interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

/** Registers an entity interface's schema (the generated *GeneratedRegistrar). */
interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

/** Collects what a registrar declares: the entity's supertypes, the bound attributes. */
class SchemaBuilder {
  val superclasses: MutableList<KClass<*>> = mutableListOf()

  /** The most specific of the recorded supertypes: the entity interface itself. */
  val entityClass: KClass<*>
    get() = superclasses.first { c -> superclasses.all { it.java.isAssignableFrom(c.java) } }

  fun RTsuperclass(kClass: KClass<*>) {
    superclasses.add(kClass)
  }

  fun RTfindAttribute(property: KProperty<*>): Int? = Store.legacyAttribute(property).id

  fun RTaddPropertyToAttribute(attribute: Int, property: KProperty<*>) = bind(attribute, property)

  fun RTdeclareAttribute(property: KProperty<*>, name: String, schemaConstructor: RTSchemaConstructor): Int =
    Store.legacyAttribute(property).id
}

/** Runs [registrar] and makes its factory the maker of its entity interface's rows. */
fun registerSchema(registrar: SchemaRegistrar): EntityFactory {
  val builder = SchemaBuilder()
  val factory = with(registrar) { builder.registerSchema() }
  val kClass = builder.entityClass
  Store.registerLegacyKind(kClass, object : EntityKind {
    override val entityClass: KClass<*> = kClass
    override fun instantiate(eid: EID): Entity = factory.create(eid, true)
  })
  return factory
}

private fun bind(attribute: Int, property: KProperty<*>) {
  val getter = property.javaGetter ?: return
  Store.bindLegacyAttribute(getter.declaringClass, getter.name, Store.attribute(attribute))
}

/** Flags a generated registrar passes for an attribute (kept only as information). */
class RTSchemaConstructor(
  val isComponent: Boolean,
  val isMulti: Boolean,
  val isIndexed: Boolean,
  val isRequired: Boolean,
  val hasDefaultConstructor: Boolean,
  val hasCustomValueType: Boolean,
  val isKey: Boolean,
  val isSinglePropertyConstructor: Boolean,
)

/** The other flag set some generated registrars pass. */
@Suppress("UNUSED_PARAMETER")
fun RTSchemaConstructor(
  checksOnLoad: Boolean,
  indexingOnLoad: Boolean,
  isDatomRestrictedAttribute: Boolean,
  isSensitiveAttribute: Boolean,
  isInherited: Boolean,
  isChildrenOwner: Boolean,
  isRefsOwner: Boolean,
  retractChildrenOnRemoveRef: Boolean,
  vararg unused: Unit,
): RTSchemaConstructor = RTSchemaConstructor(false, false, false, false, false, false, false, false)

// The call forms of the generated registrars: with the builder as receiver (members above), as first
// argument, or on the property.

@JvmName("RTsuperclassOf")
fun RTsuperclass(builder: SchemaBuilder, kClass: KClass<*>) = builder.RTsuperclass(kClass)

@JvmName("RTfindAttributeOf")
fun RTfindAttribute(builder: SchemaBuilder, property: KProperty<*>): Int? = builder.RTfindAttribute(property)

fun KProperty<*>.RTfindAttribute(): Int? = Store.legacyAttribute(this).id

@JvmName("RTaddPropertyToAttributeOf")
fun RTaddPropertyToAttribute(builder: SchemaBuilder, attribute: Int, property: KProperty<*>) = bind(attribute, property)

fun Int.RTaddPropertyToAttribute(property: KProperty<*>) = bind(this, property)

@JvmName("RTdeclareAttributeOf")
fun RTdeclareAttribute(builder: SchemaBuilder, property: KProperty<*>, name: String, schemaConstructor: RTSchemaConstructor): Int =
  builder.RTdeclareAttribute(property, name, schemaConstructor)

fun KProperty<*>.RTdeclareAttribute(name: String, schemaConstructor: RTSchemaConstructor): Int = Store.legacyAttribute(this).id

fun SchemaBuilder.RTdeclareAttribute_fnNvajE(property: KProperty<*>, name: String, schemaConstructor: RTSchemaConstructor): Int =
  RTdeclareAttribute(property, name, schemaConstructor)

@JvmName("RTdeclareAttribute_fnNvajEOf")
fun RTdeclareAttribute_fnNvajE(builder: SchemaBuilder, property: KProperty<*>, name: String, schemaConstructor: RTSchemaConstructor): Int =
  builder.RTdeclareAttribute(property, name, schemaConstructor)

// Reads and writes of generated impls, by attribute id.

fun RTget(entity: Entity, attribute: Long): Any? = Store.read(entity.eid, attribute.toInt())

@Suppress("UNCHECKED_CAST")
@JvmName("RTgetTyped")
fun <T> RTget(entity: Any, attribute: Long, vararg unused: Unit): T = Store.read((entity as Entity).eid, attribute.toInt()) as T

@JvmName("RTgetOn")
fun BaseEntity.RTget(attribute: Long): Any? = Store.read(eid, attribute.toInt())

fun RTset(entity: Entity, attribute: Long, value: Any?) = Store.write(entity.eid, Store.attribute(attribute.toInt()), value)

@JvmName("RTsetTyped")
fun <T> RTset(entity: Any, attribute: Long, value: T, vararg unused: Unit) = Store.write((entity as Entity).eid, Store.attribute(attribute.toInt()), value)

@JvmName("RTsetOn")
fun BaseEntity.RTset(attribute: Long, value: Any?) = Store.write(eid, Store.attribute(attribute.toInt()), value)

/** Entities of class [kClass] whose [property] (of an interface, or delegated to an attribute of a new-style entity) equals [value]. */
fun <E : Any, T> lookupImpl(db: Any?, property: KProperty1<E, T>, value: T, kClass: KClass<E>): List<E> {
  if (kClass.java.isInterface) Store.legacyKind(kClass)
  val attribute: Attribute<*, *> = lookupAttributes.getOrPut(property to kClass) {
    delegatedAttribute(property, kClass) ?: Store.legacyAttribute(property)
  }
  return Store.lookup(attribute, value).mapNotNull { if (kClass.isInstance(it)) kClass.javaObjectType.cast(it) else null }
}

/** The attribute each looked-up property reads, found once: finding a delegate takes reflection and a throwaway entity. */
private val lookupAttributes = ConcurrentHashMap<Pair<KProperty1<*, *>, KClass<*>>, Attribute<*, *>>()

/** The attribute a new-style entity's property is delegated to (`val document by DocumentAttr`), or null. */
private fun <E : Any> delegatedAttribute(property: KProperty1<E, *>, kClass: KClass<E>): Attribute<*, *>? {
  val type = kClass.companionObjectInstance as? EntityType<*> ?: return null
  property.isAccessible = true
  return property.getDelegate(kClass.javaObjectType.cast(type.ctor(0))) as? Attribute<*, *>
}
