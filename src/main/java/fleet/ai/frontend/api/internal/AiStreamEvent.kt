/*
 * Models the items of an AI response stream: text messages, function calls with raw argument text,
 * function results that may be null, and a marker for too many function calls.
 */
package fleet.ai.frontend.api.internal

sealed interface AiStreamEvent {
  data class AiMessage(val message: String) : AiStreamEvent

  sealed interface AiFunctionEvent : AiStreamEvent {
    data class AiFunctionCall<Args : AiFunctionArguments>(val function: AiFunction<Args>, val rawArguments: String) : AiFunctionEvent
    data class AiFunctionResponse<Args : AiFunctionArguments>(val function: AiFunction<Args>, val result: String?) : AiFunctionEvent
  }

  data object AIExceededLimitOfFunctionCalls : AiStreamEvent
}
