/*
 * Streams unit-test generation for a chat tab, built from the chat's full history, and folds each
 * generation state into one existing chat message. The tab, suite and document fields feed the
 * request and the chunk builder.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.testspark.api.TestGenerationState
import fleet.ai.frontend.testspark.api.TestSuiteDocumentEntity
import fleet.ai.frontend.testspark.api.TestSuiteEntity
import fleet.ai.frontend.testspark.api.generateUnitTestsRequest
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope

internal class RequestAiWithChatHistory(
  private val regeneration: Boolean,
  private val chatTabEntity: AiAssistantTabEntity,
  private val testSuiteEntity: TestSuiteEntity,
  private val testSuiteDocument: TestSuiteDocumentEntity
) {
  suspend operator fun invoke(scope: CoroutineScope, message: ChatMessageEntity) {
    // Only on a first request, not a regeneration, the previous snippet update is committed before
    // streaming starts.
    if (!regeneration) {
      change(PreviousSnippetUpdate(testSuiteEntity))
    }
    val flow = generateUnitTestsRequest(
      chatTabEntity, chatTabEntity.chat.history()
    )
    // Suspends until the flow ends; each state appends its delta, sets meta from that state and
    // rebuilds unit-test chunks.
    flow.collect { state: TestGenerationState ->
      updateMessageWithNewChunk(
        chunk = state.delta,
        chat = chatTabEntity.chat,
        messageId = message.messageUID,
        meta = GenerationMetaProvider(state),
        chunks = { unitTestChunks(it, state, testSuiteDocument, testSuiteEntity) }
      )
    }
  }
}
