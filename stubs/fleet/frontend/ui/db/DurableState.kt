// Stand-in for the host platform's durable view state (fleet.frontend.ui.db): a state cell kept by key while the entity it belongs to exists.
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.Entity
import noria.StateCell
import java.util.concurrent.ConcurrentHashMap

private val states = ConcurrentHashMap<Pair<Int, String>, StateCell<*>>()

@Suppress("UNCHECKED_CAST")
fun <T> durableState(entity: Entity, key: String, init: () -> T): StateCell<T> =
  states.computeIfAbsent(entity.eid to key) { StateCell(init()) } as StateCell<T>
