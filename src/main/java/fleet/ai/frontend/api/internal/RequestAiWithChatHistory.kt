package fleet.ai.frontend.api.internal

import fleet.ai.frontend.testspark.api.TestGenerationState
import fleet.ai.frontend.testspark.api.TestSuiteDocumentEntity
import fleet.ai.frontend.testspark.api.TestSuiteEntity
import fleet.ai.frontend.testspark.api.generateUnitTestsRequest
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope

private class RequestAiWithChatHistory(
  private val regeneration: Boolean,
  private val chatTabEntity: AiAssistantTabEntity,
  private val testSuiteEntity: TestSuiteEntity,
  private val testSuiteDocument: TestSuiteDocumentEntity
) {
  suspend operator fun invoke(scope: CoroutineScope, message: ChatMessageEntity) {
    // The suite's change callback runs only on a first request; a regeneration skips it.
    if (!regeneration) {
      change(testSuiteEntity.requestAiChangeCallback())
    }
    val flow = generateUnitTestsRequest(
      chatTabEntity, history(chatTabEntity.chat)
    )
    // Every state appends its delta to the same message, in the order the flow emits them, with
    // hooks for before and after saving.
    flow.collect { state: TestGenerationState ->
      updateMessageWithNewChunk(
        newChunk = state.delta,
        chat = chatTabEntity.chat,
        messageForUpdate = message.messageUID,
        applyUpdateAfterSave = state.chunkUpdateCallback(),
        applyUpdateBeforeSave = state.messageUpdateCallback(testSuiteDocument, testSuiteEntity)
      )
    }
  }
}
