/*
 * A UI event handler that ignores its handler scope and launches `showTestSuiteDiff` in the given
 * coroutine scope, using the chunk and code captured when it was built.
 */
package fleet.ai.frontend.testspark.api

import fleet.ai.frontend.api.internal.ChatMessageChunk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.ui.events.HandlerScope

internal class LaunchShowTestSuiteDiff(
  private val coroutineScope: CoroutineScope,
  private val chunk: ChatMessageChunk.UnitTestGenerationChunk,
  private val testSuiteCode: String,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    coroutineScope.launch {
      showTestSuiteDiff(chunk, testSuiteCode)
    }
  }
}
