// Stand-in for the host platform's utilities (fleet.util.openmap): a map from typed keys of one domain.
package fleet.util.openmap

/** A key of [Domain] maps whose value is a [V]. */
interface Key<V : Any, in Domain>

/** An immutable map of typed keys of [Domain]. */
class BoundedOpenMap<Domain, out V>(val map: Map<Key<*, *>, Any> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T : Any> get(key: Key<T, Domain>): T? = map[key] as T?

  fun <T : Any> assoc(key: Key<T, Domain>, value: T): BoundedOpenMap<Domain, V> = BoundedOpenMap(map + (key to value))

  companion object {
    fun <Domain, V> empty(): BoundedOpenMap<Domain, V> = BoundedOpenMap()
  }
}
