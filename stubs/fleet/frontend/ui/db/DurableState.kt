// Stand-in for the host platform's durable view state (fleet.frontend.ui.db): a state cell kept by key while the entity it belongs to exists.
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.Entity
import noria.StateCell
import java.util.concurrent.ConcurrentHashMap

@PublishedApi
internal val states = ConcurrentHashMap<Pair<Int, String>, StateCell<*>>()

/** The cell kept for [entity] under [key], made with [init]'s value the first time (inline, so [init] may read composition locals). */
@Suppress("UNCHECKED_CAST")
inline fun <T> durableState(entity: Entity, key: String, init: () -> T): StateCell<T> {
  val k = entity.eid to key
  states[k]?.let { return it as StateCell<T> }
  val cell = StateCell(init())
  return (states.putIfAbsent(k, cell) ?: cell) as StateCell<T>
}
