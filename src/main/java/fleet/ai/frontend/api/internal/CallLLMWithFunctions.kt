/*
 * Runs a function-calling chat with the LLM as a cold flow. Each round sends all messages with the
 * function declarations, streams out the text of choice 0 and keeps its first function call. The
 * call's JSON arguments become a map that is handed to the argument class's constructor, and then
 * the function runs. The call and its result are appended to the messages for the next round,
 * until a round has no call or the call limit is hit.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.api.gateway.client.LLMChatRequest
import ai.grazie.api.gateway.client.LLMFunctionDeclaration
import ai.grazie.api.gateway.client.LLMStreamEvent
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import fleet.ai.common.Prompt
import fleet.util.UID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor

/** How many function calls one answer may make before [AiStreamEvent.AIExceededLimitOfFunctionCalls]. */
const val MaxFunctionCallsPerAnswer: Int = 5

/**
 * Asks the LLM [prompt] (its system messages, then its history, then its other messages) and streams the answer:
 * text as [AiStreamEvent.AiMessage]; a call of one of the prompt's functions is run with the arguments the model
 * gave and reported as [AiStreamEvent.AiFunctionEvent.AiFunctionCall] and its [AiStreamEvent.AiFunctionEvent.AiFunctionResponse],
 * then the model is asked again with the call and its result. After [MaxFunctionCallsPerAnswer] calls it stops
 * with [AiStreamEvent.AIExceededLimitOfFunctionCalls].
 */
fun callLLMWithFunctions(
  aiClient: SuspendableAPIGatewayClient,
  prompt: Prompt,
  chatId: UID? = null,
  reporter: AiReports.Chat? = null,
): Flow<AiStreamEvent> = flow {
  // Grows by a call message and a result message each round, so every request carries the whole
  // exchange so far.
  val messages = prompt.requestMessages.toMutableList()
  // The model's call is looked up by name here; with duplicate names the last function wins.
  val functions = prompt.functions.associateBy { it.name }
  val declarations = prompt.functions.map { LLMFunctionDeclaration(it.name, it.description, declaredParameters(it.argumentsClass)) }
  reporter?.logPromptSent(chatId)
  var calls = 0
  while (true) {
    // A snapshot, so messages appended later don't change a request already made.
    val request = LLMChatRequest(prompt.model, messages.toList(), declarations, prompt.temperature, prompt.numberOfChoices)
    // Only the first call of choice 0 in a round is kept; later ones are dropped.
    var call: LLMStreamEvent.FunctionCall? = null
    aiClient.llm().chat(request).collect { event ->
      when (event) {
        is LLMStreamEvent.Text -> if (event.choice == 0) emit(AiStreamEvent.AiMessage(event.content))
        is LLMStreamEvent.FunctionCall -> if (event.choice == 0 && call == null) call = event
      }
    }
    val functionCall = call ?: break
    // Checked before the increment: calls 0 to 4 pass, so five functions run and a sixth call ends
    // the answer.
    if (calls++ >= MaxFunctionCallsPerAnswer) {
      emit(AiStreamEvent.AIExceededLimitOfFunctionCalls)
      break
    }
    @Suppress("UNCHECKED_CAST")
    val function = functions[functionCall.name] as AiFunction<AiFunctionArguments>?
    val result = function?.let { runFunction(it, functionCall.arguments) }
    if (function != null) {
      emit(AiStreamEvent.AiFunctionEvent.AiFunctionCall(function, functionCall.arguments))
      emit(AiStreamEvent.AiFunctionEvent.AiFunctionResponse(function, result))
    }
    // The call and then its result are appended as a pair, so the next request shows the model
    // what it asked and what came back.
    messages += LLMChatAssistantMessage(null, LLMChatAssistantMessage.FunctionCallResponse(functionCall.name, functionCall.arguments))
    messages += LLMChatFunctionMessage(functionCall.name, result ?: "Function ${functionCall.name} is not available.")
  }
  // Reached only through a break, so nothing is logged when the chat stream fails or the flow is
  // cancelled.
  reporter?.logResponseReceived(chatId)
}

/** The form the test generation calls it in. */
fun SuspendableAPIGatewayClient.callLLMWithFunctions(prompt: Prompt, session: UID?, grounding: Any?): Flow<AiStreamEvent> =
  callLLMWithFunctions(this, prompt, session)

private suspend fun <A : AiFunctionArguments> runFunction(function: AiFunction<A>, rawArguments: String): String? = try {
  function.function(arguments(function.argumentsClass, parseArguments(rawArguments)))
}
catch (e: kotlinx.coroutines.CancellationException) {
  throw e
}
catch (e: Exception) {
  "Error: ${e.message ?: e::class.simpleName}"
}

/**
 * The argument class's primary constructor must take the whole map as its one argument.
 */
private fun <A : AiFunctionArguments> arguments(kClass: KClass<A>, raw: Map<String, Any?>): A =
  (kClass.primaryConstructor ?: error("$kClass has no constructor")).call(raw)

/**
 * Builds an instance from an empty map and reads its parameters, so every argument class must
 * construct without any values.
 */
private fun declaredParameters(kClass: KClass<out AiFunctionArguments>): List<LLMFunctionDeclaration.Parameter> =
  arguments(kClass, emptyMap()).parameters.map { p ->
    val type = when (p.type.classifier) {
      Int::class, Long::class -> "integer"
      Double::class, Float::class -> "number"
      Boolean::class -> "boolean"
      else -> "string"
    }
    LLMFunctionDeclaration.Parameter(p.name, p.description, type, required = !p.type.isMarkedNullable)
  }

/**
 * For example, {"n": 3, "s": "3", "a": [1]} gives 3L, "3" and "[1]": quoted values stay strings,
 * and nested values stay JSON text.
 */
private fun parseArguments(raw: String): Map<String, Any?> {
  // Blank input counts as {}; unparsable text, or JSON that isn't an object, gives an empty map.
  val json = runCatching { Json.parseToJsonElement(raw.ifBlank { "{}" }) }.getOrNull() as? JsonObject ?: return emptyMap()
  return json.mapValues { (_, v) ->
    when (v) {
      is JsonNull -> null
      is JsonPrimitive -> if (v.isString) v.content else v.booleanOrNull ?: v.longOrNull ?: v.doubleOrNull ?: v.content
      is JsonArray, is JsonObject -> v.toString()
    }
  }
}
