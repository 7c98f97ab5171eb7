/*
 * Wraps a suspending request as a callback that takes a scope, runs the request, and returns its
 * outcome as a Result value.
 */
package fleet.ai.frontend.api.internal

import fleet.util.async.catching
import kotlinx.coroutines.CoroutineScope

internal class RequestWithProgressBody(private val request: suspend () -> Unit) : suspend (CoroutineScope) -> Result<Unit> {
  override suspend fun invoke(scope: CoroutineScope): Result<Unit> = catching {
    request()
  }
}
