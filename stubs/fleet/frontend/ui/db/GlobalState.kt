// Stand-in for the host platform's UI state (fleet.frontend.ui.db): state kept under a key for as long as the host runs.
package fleet.frontend.ui.db

import noria.StateCell
import java.util.concurrent.ConcurrentHashMap

private val globalStates = ConcurrentHashMap<String, StateCell<*>>()

@Suppress("UNCHECKED_CAST")
fun <T> globalState(key: String, init: () -> T): StateCell<T> = globalStates.getOrPut(key) { StateCell(init()) } as StateCell<T>
