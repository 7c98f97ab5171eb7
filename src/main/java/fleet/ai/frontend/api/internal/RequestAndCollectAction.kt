/*
 * Sends a chat request to the language model with function calling, and streams the reply into the
 * chat's visible message. The prompt combines the given history, the functions collected for this
 * chat and message, and three fixed instruction blocks. Events from the resulting flow are handled
 * in arrival order. Text chunks update the visible message, and exceeding the function-call limit
 * triggers one shorter retry. Function calls and responses are each written through a database
 * change under a fresh UID.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.ai.common.prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.prompts.onlyProgrammingTopicsPrompt
import fleet.ai.common.prompts.terminalCommandFileTypeCLI
import fleet.ai.common.prompts.whatIsFleet
import fleet.kernel.change
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.mapNotNull

internal class RequestAndCollectAction(
  private val assistantTabEntity: AiAssistantTabEntity,
  private val history: List<LLMChatMessage>,
  private val client: SuspendableAPIGatewayClient,
  private val chat: AiChatEntity,
) : suspend (CoroutineScope, ChatMessageEntity) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, visibleMessage: ChatMessageEntity) {
    // The tab's chat source tags both the first call and any retry for reporting.
    val source = assistantTabEntity.chat.source
    val prompt = prompt(
      actionsSmartLlmModel,
      history = history,
      functions = collectChatFunctions(client, chat, visibleMessage),
    ) {
      whatIsFleet(this)
      onlyProgrammingTopicsPrompt(this)
      terminalCommandFileTypeCLI(this)
    }
    val flow = callLLMWithFunctions(client, prompt, chat.uid, AiReports.Chat(source))
    flow.collect { event ->
      when (event) {
        is AiStreamEvent.AiMessage -> updateMessageWithNewChunk(event.message, chat, visibleMessage.messageUID)
        is AiStreamEvent.AIExceededLimitOfFunctionCalls -> {
          // Retries once with the same prompt but only the last history message, so earlier turns
          // cannot push the call count over the limit again.
          val prompt = prompt.copy(history = history.takeLast(1))
          val flow = callLLMWithFunctions(client, prompt, chat.uid, AiReports.Chat(source))
          // The retry keeps only text messages and passes them to the chunk collector, so function
          // events from the retry are dropped.
          flow.mapNotNull { llmEvent ->
            when (llmEvent) {
              is AiStreamEvent.AiMessage -> llmEvent.message
              else -> null
            }
          }.collect(TextChunkCollector(chat, visibleMessage))
        }
        is AiStreamEvent.AiFunctionEvent.AiFunctionCall<*> -> {
          // Each call event gets its own new UID, passed as the id of the function message written
          // in the change.
          val functionCallMessageUID = UID.random()
          change {
            FunctionCallChangeLambda(
              visibleMessage = visibleMessage,
              event = event,
              chat = chat,
              functionMessageUID = functionCallMessageUID,
            ).run { this@change.invoke() }
          }
        }
        is AiStreamEvent.AiFunctionEvent.AiFunctionResponse<*> -> {
          // Responses whose result is null are not recorded.
          if (event.result != null) {
            val functionResultMessageUID = UID.random()
            change {
              FunctionResponseChangeLambda(
                event = event,
                chat = chat,
                functionMessageUID = functionResultMessageUID,
                visibleMessage = visibleMessage
              ).run { this@change.invoke() }
            }
          }
        }
      }
    }
  }
}
