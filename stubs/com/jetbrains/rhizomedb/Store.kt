// Stand-in for the host platform's entity store (com.jetbrains.rhizomedb): the in-memory store, its transactions and its version counter.
package com.jetbrains.rhizomedb

import androidx.compose.runtime.mutableLongStateOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.jvm.javaGetter

/** A row: what makes the entity object, and the attribute values by attribute id. */
class Row(val kind: EntityKind, val values: Map<Int, Any?>)

/**
 * The one in-memory store. A transaction ([transact], used by `change {}`) works on a copy of the rows
 * and commits it at the end, so reads outside a transaction see the last committed state; each commit
 * bumps [version], which reactive reads watch.
 */
object Store {
  @Volatile private var committed: Map<EID, Row> = emptyMap()
  private val lock = Any()
  private val current = ThreadLocal<HashMap<EID, Row>?>()
  private val nextEid = AtomicInteger(1)
  private val instances = ConcurrentHashMap<EID, Entity>()
  private val attributes = CopyOnWriteArrayList<Attribute<*, *>>()
  private val legacyAttributes = ConcurrentHashMap<String, Attribute<*, *>>()
  private val legacyKinds = ConcurrentHashMap<KClass<*>, EntityKind>()
  private val versionFlow = MutableStateFlow(0L)

  /** Bumped after each committed transaction. */
  val version: StateFlow<Long> get() = versionFlow

  /** [version] as Compose state, read with the committed rows: a composable that read the store recomposes after a commit. */
  private val composedVersion = mutableLongStateOf(0L)

  /** Rows seen from here: the running transaction's on its thread, else the committed ones. */
  fun rows(): Map<EID, Row> = current.get() ?: committed.also { composedVersion.longValue }

  @PublishedApi internal val strict: ThreadLocal<Boolean> = ThreadLocal()

  /** Runs a reactive read: reads of deleted entities fail, and a failure gives null. */
  inline fun <T> strictly(f: () -> T): T? {
    val old = strict.get()
    strict.set(true)
    return try {
      f()
    }
    catch (e: Exception) {
      null
    }
    finally {
      strict.set(old)
    }
  }

  fun read(eid: EID, attributeId: Int): Any? {
    val row = rows()[eid]
    if (row == null && strict.get() == true) throw EntityDoesNotExistException("entity $eid does not exist")
    return row?.values?.get(attributeId)
  }

  val inTransaction: Boolean get() = current.get() != null

  internal fun registerAttribute(attribute: Attribute<*, *>): Int = synchronized(attributes) {
    attributes.add(attribute)
    attributes.size - 1
  }

  fun attribute(id: Int): Attribute<*, *> = attributes[id]

  /** Runs [f] as one transaction (or inside the running one on this thread). */
  fun <T> transact(f: () -> T): T = synchronized(lock) {
    if (current.get() != null) return f()
    val rows = HashMap(committed)
    current.set(rows)
    try {
      val result = f()
      committed = rows
      versionFlow.value += 1
      composedVersion.longValue = versionFlow.value
      result
    }
    finally {
      current.set(null)
    }
  }

  private fun txRows(): HashMap<EID, Row> = current.get() ?: error("not in a transaction")

  fun exists(eid: EID): Boolean = rows().containsKey(eid)


  fun write(eid: EID, attribute: Attribute<*, *>, value: Any?) = transact {
    val rows = txRows()
    val row = rows[eid] ?: throw EntityDoesNotExistException("entity $eid does not exist")
    val stored = if (attribute.many && value != null && value !is Set<*>) (row.values[attribute.id] as Set<*>? ?: emptySet<Any?>()) + value else value
    rows[eid] = Row(row.kind, if (stored == null) row.values - attribute.id else row.values + (attribute.id to stored))
  }

  fun addValue(eid: EID, attribute: Attribute<*, *>, value: Any?) = transact {
    val old = read(eid, attribute.id)
    write(eid, attribute, if (old is Set<*>) old + value else setOf(value))
  }

  fun removeValue(eid: EID, attribute: Attribute<*, *>, value: Any?) = transact {
    when (val old = read(eid, attribute.id)) {
      is Set<*> -> write(eid, attribute, old - value)
      value -> write(eid, attribute, null)
    }
  }

  /** Creates a row of [kind], runs [init] on its entity object, and returns it. */
  fun <E : Entity> create(kind: EntityKind, init: (E) -> Unit): E = transact {
    val eid = nextEid.getAndIncrement()
    txRows()[eid] = Row(kind, emptyMap())
    @Suppress("UNCHECKED_CAST")
    val entity = instance(eid) as E
    init(entity)
    entity
  }

  fun instance(eid: EID): Entity =
    instances[eid] ?: run {
      val row = rows()[eid] ?: throw EntityDoesNotExistException("entity $eid does not exist")
      instances.getOrPut(eid) { row.kind.instantiate(eid) }
    }

  fun <E : Entity> entitiesOf(kind: EntityKind): List<E> =
    rows().entries.filter { it.value.kind === kind }.sortedBy { it.key }.map {
      @Suppress("UNCHECKED_CAST")
      instance(it.key) as E
    }

  /** Live entities that are instances of [kClass] (by their class or interfaces). */
  fun <E : Any> entitiesOf(kClass: KClass<E>): List<E> =
    rows().entries.filter { kClass.java.isAssignableFrom(it.value.kind.entityClass.java) || kClass == Entity::class }
      .sortedBy { it.key }.mapNotNull { kClass.javaObjectType.cast(instance(it.key)) }

  /** Entities whose [attribute] holds [value] (or, for a many attribute, contains it). */
  fun lookup(attribute: Attribute<*, *>, value: Any?): List<Entity> =
    rows().entries.filter { (_, row) ->
      val v = row.values[attribute.id]
      v == value || (v is Set<*> && value !is Set<*> && value in v)
    }.sortedBy { it.key }.map { instance(it.key) }

  /** Deletes an entity, its [CascadeDelete] targets and the entities that [CascadeDeleteBy] it. */
  fun delete(eid: EID): Unit = transact {
    val rows = txRows()
    val entity = if (rows.containsKey(eid)) instance(eid) else return@transact
    val callback = (entity as? RetractableEntity)?.onRetract()
    val row = rows.remove(eid)!!
    for ((id, v) in row.values) {
      if (attribute(id).cascadeDelete) refs(v).forEach { delete(it.eid) }
    }
    for ((other, otherRow) in rows.entries.toList()) {
      for ((id, v) in otherRow.values) {
        if (refs(v).none { it.eid == eid }) continue
        val a = attribute(id)
        when {
          a.cascadeDeleteBy -> delete(other)
          v is Set<*> && rows.containsKey(other) -> write(other, a, v.filterNot { it is Entity && it.eid == eid }.toSet())
        }
      }
    }
    if (callback != null) with(callback) { ChangeScopeImpl.afterRetract() }
  }

  private fun refs(v: Any?): List<Entity> = when (v) {
    is Entity -> listOf(v)
    is Collection<*> -> v.filterIsInstance<Entity>()
    else -> emptyList()
  }

  // Interface-style entities.

  fun registerLegacyKind(kClass: KClass<*>, kind: EntityKind) {
    legacyKinds[kClass] = kind
  }

  /** The kind for an entity interface: its registered schema, its generated registrar, or a proxy. */
  fun legacyKind(kClass: KClass<*>): EntityKind = legacyKinds[kClass] ?: synchronized(legacyKinds) {
    legacyKinds[kClass] ?: run {
      val registrar = runCatching {
        Class.forName(kClass.java.name + "GeneratedRegistrar").getField("INSTANCE").get(null)
      }.getOrNull() as? com.jetbrains.rhizomedb.impl.SchemaRegistrar
      if (registrar != null) com.jetbrains.rhizomedb.impl.registerSchema(registrar)
      legacyKinds.getOrPut(kClass) { ProxyKind(kClass) }
    }
  }

  /** The attribute behind an interface property, by the topmost interface that declares its getter. */
  fun legacyAttribute(property: KProperty<*>): Attribute<*, *> {
    val getter = property.javaGetter ?: error("no getter for $property")
    return legacyAttribute(getter.declaringClass, getter.name)
  }

  fun legacyAttribute(declaring: Class<*>, getterName: String): Attribute<*, *> {
    val root = rootDeclarer(declaring, getterName)
    if (root == fleet.kernel.DurableEntity::class.java && getterName == "getUid") return fleet.kernel.Durable.id
    val key = "${root.name}#$getterName"
    return legacyAttributes[key] ?: synchronized(legacyAttributes) {
      legacyAttributes.getOrPut(key) {
        val property = runCatching {
          root.kotlin.members.filterIsInstance<KProperty<*>>().firstOrNull { it.javaGetter?.name == getterName }
        }.getOrNull()
        val name = "${root.kotlin.qualifiedName ?: root.name}/${property?.name ?: getterName}"
        Attribute<Entity, Any?>(name, null, Indexing.NOT_INDEXED, false, false,
                                property?.findAnnotation<CascadeDelete>() != null,
                                property?.findAnnotation<CascadeDeleteBy>() != null)
      }
    }
  }

  /** Makes [attribute] the one behind the interface getter [declaring].[getterName]. */
  fun bindLegacyAttribute(declaring: Class<*>, getterName: String, attribute: Attribute<*, *>) {
    legacyAttributes["${rootDeclarer(declaring, getterName).name}#$getterName"] = attribute
  }

  private fun rootDeclarer(c: Class<*>, getterName: String): Class<*> {
    for (s in c.interfaces) {
      if (s.methods.any { it.name == getterName && it.parameterCount == 0 }) return rootDeclarer(s, getterName)
    }
    return c
  }

  private class ProxyKind(override val entityClass: KClass<*>) : EntityKind {
    override fun instantiate(eid: EID): Entity =
      Proxy.newProxyInstance(entityClass.java.classLoader, arrayOf(entityClass.java), ProxyHandler(eid, entityClass)) as Entity
  }

  private class ProxyHandler(val eid: EID, val kClass: KClass<*>) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
      val n = args?.size ?: 0
      val name = method.name
      return when {
        name == "getEid" && n == 0 -> eid
        name == "equals" && n == 1 -> (args!![0] as? Entity)?.eid == eid
        name == "hashCode" && n == 0 -> eid
        name == "toString" && n == 0 -> "${kClass.simpleName}($eid)"
        method.isDefault -> InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray()))
        n == 0 && (name.startsWith("get") || name.startsWith("is")) ->
          read(eid, legacyAttribute(method.declaringClass, name).id) ?: zero(method.returnType)
        n == 1 && name.startsWith("set") -> {
          val rest = name.removePrefix("set")
          val getter = if (method.declaringClass.methods.any { it.name == "get$rest" }) "get$rest" else "is$rest"
          write(eid, legacyAttribute(method.declaringClass, getter), args!![0])
        }
        else -> throw UnsupportedOperationException("$kClass.$name has no stored value")
      }
    }

    private fun zero(type: Class<*>): Any? = when (type) {
      java.lang.Boolean.TYPE -> false
      Integer.TYPE -> 0
      java.lang.Long.TYPE -> 0L
      java.lang.Double.TYPE -> 0.0
      java.lang.Float.TYPE -> 0f
      else -> null
    }
  }

}
