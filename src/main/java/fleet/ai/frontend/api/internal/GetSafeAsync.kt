/*
 * Runs block in a new async child. Any failure becomes an empty list, except cancellation, which
 * is rethrown so cancelling still propagates.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.AiAttachment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.cancellation.CancellationException

private fun CoroutineScope.getSafeAsync(
  block: suspend () -> List<AiAttachment>
): Deferred<List<AiAttachment>> = async {
  try {
    // Failures from children that block starts inside this scope surface here, so they are caught
    // below.
    coroutineScope {
      block()
    }
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (e: Throwable) {
    listOf()
  }
}
