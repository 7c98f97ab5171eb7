// Stand-in for the host platform's reactive queries (fleet.kernel.rete): queries re-evaluated after each change of the in-memory entity store.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Store
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * A reactive read: its current matches, evaluated against the committed store. A read that fails (for
 * instance on a deleted entity) gives no match. Everything that watches a query re-evaluates it after
 * each committed change.
 */
fun interface Query<T> {
  fun matches(): List<T>
}

/** The match cancelled a body that depended on it. */
open class UnsatisfiedMatchException(message: String? = null) : CancellationException(message)

private fun <T> Query<T>.current(): List<T> = Store.strictly { matches() } ?: emptyList()

/** A query with the single match [f] gives. */
fun <T> query(f: () -> T): Query<T> = Query { listOf(f()) }

/** Each live entity of [type]. */
fun <E : Entity> each(type: EntityType<E>): Query<E> = Query { type.all() }

@JvmName("eachOf")
fun <E : Entity> EntityType<E>.each(): Query<E> = each(this)

fun <T> filter(query: Query<T>, predicate: (T) -> Boolean): Query<T> = Query { query.matches().filter(predicate) }

@JvmName("filterOf")
fun <T> Query<T>.filter(predicate: (T) -> Boolean): Query<T> = filter(this, predicate)

/** Waits for the first match. */
suspend fun <T> first(query: Query<T>): T = Store.version.let { v ->
  var result: List<T> = emptyList()
  v.first { result = query.current(); result.isNotEmpty() }
  result.first()
}

@JvmName("firstOf")
suspend fun <T> Query<T>.first(): T = first(this)

/** Each new match as it appears. */
fun <T> Query<T>.asValuesFlow(): Flow<T> = flow {
  var previous = emptyList<T>()
  Store.version.collect {
    val matches = current()
    for (m in matches) if (m !in previous) emit(m)
    previous = matches
  }
}

/**
 * Runs [body] for each match, each in its own coroutine, cancelled when its match goes away.
 * Suspends until cancelled. A failing body is reported and does not stop the others.
 */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit) {
  coroutineScope {
    val jobs = HashMap<T, Job>()
    Store.version.collect {
      val matches = current().toSet()
      jobs.keys.filter { it !in matches }.forEach { jobs.remove(it)?.cancel(UnsatisfiedMatchException("match is gone")) }
      for (m in matches) {
        if (m in jobs) continue
        jobs[m] = launch {
          try {
            body(m)
          }
          catch (e: CancellationException) {
            throw e
          }
          catch (e: Throwable) {
            System.err.println("launchOnEach body failed for $m: $e")
          }
        }
      }
    }
  }
}

/** Like [launchOnEach]: [body] runs for each match and is cancelled when the match changes. */
suspend fun <T> Query<T>.collect(body: suspend CoroutineScope.(T) -> Unit) = launchOnEach(body)
