// Stand-in for the host's reactive UI runtime (noria): state cells on Compose snapshot state, read and scoped in composition.
package noria

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot

/** A value that can be read; reading it in composition recomposes when it changes. */
interface Cell<out T> {
  val value: T
}

/** A cell that holds state; [update] replaces the value. */
class StateCell<T>(initial: T) : Cell<T> {
  private val state = mutableStateOf(initial)
  override val value: T get() = state.value
  fun read(): T = state.value
  fun update(f: (T) -> T) {
    Snapshot.withMutableSnapshot { state.value = f(state.value) }
  }
  fun set(value: T) = update { value }
}

/** Something that reads cells. */
interface ReadScope {
  fun <T> read(cell: Cell<T>): T = cell.value
}

/** The receiver of the host's composables: reads cells and owns state. */
interface NoriaContext : ReadScope {
  @Composable
  fun <T> current(local: CompositionLocal<T>): T = local.current

  @Composable
  fun <T> getCurrent(local: CompositionLocal<T>): T = local.current

  companion object Default : NoriaContext
}

/** The receiver of the compiled noria closures. */
interface ClosureContext : NoriaContext

fun <T> read(cell: Cell<T>): T = cell.value

fun <T> readNonReactive(cell: Cell<T>): T = Snapshot.withoutReadObservation { cell.value }

@Composable
fun <T> state(init: () -> T): StateCell<T> = remember { StateCell(init()) }

/** Keeps the state of [block] apart per [key]. */
@Composable
fun <T> scope(key: Any?, block: @Composable () -> T): T = key(key) { block() }

@Composable
inline fun <T> memo(f: @Composable () -> T): T = f()

/** A cell that is computed from other cells each time it is read. */
fun <T> derivedCell(f: () -> T): Cell<T> = object : Cell<T> {
  override val value: T get() = f()
}
