/*
 * A UI event handler that starts `saveTestSuite` in the given coroutine scope and returns at once.
 * The handler scope argument is unused, and every input is captured when the handler is built.
 */
package fleet.ai.frontend.testspark.api

import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.ui.events.HandlerScope

internal class LaunchSaveTestSuite(
  private val coroutineScope: CoroutineScope,
  private val chatSnippetEntity: AiChatSnippetEntity,
  private val chunk: ChatMessageChunk.UnitTestGenerationChunk,
  private val testSuiteCode: String,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    // The save suspends on transactions and file lookups, so it runs in a new coroutine rather
    // than blocking the handler.
    coroutineScope.launch {
      saveTestSuite(chatSnippetEntity, chunk, testSuiteCode)
    }
  }
}
