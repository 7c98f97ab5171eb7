// Stand-in for the host platform's utilities (fleet.util.async): catching without swallowing cancellation.
package fleet.util.async

import kotlin.coroutines.cancellation.CancellationException

/** Runs [block], giving its result or its failure; cancellation is rethrown. */
inline fun <T> catching(block: () -> T): Result<T> =
  try {
    Result.success(block())
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    Result.failure(e)
  }
