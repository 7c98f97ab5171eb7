// Stand-in for the LLM service client's chat API (ai.grazie): no service or model can be had, so it answers from the request alone, deterministically, in a few chunks.
package ai.grazie.api.gateway.client

import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** A chat request: [messages] in order (history first), the [functions] the model may call. */
data class LLMChatRequest(
  val profile: LLMProfileID,
  val messages: List<LLMChatMessage>,
  val functions: List<LLMFunctionDeclaration> = emptyList(),
  val temperature: Double? = null,
  val numberOfChoices: Int? = null,
)

/** A function offered to the model; [parameters] is a JSON schema of an object. */
data class LLMFunctionDeclaration(val name: String, val description: String, val parameters: JsonObject) {
  constructor(name: String, description: String, parameters: List<Parameter>) : this(name, description, schema(parameters))

  /** [type] is a JSON schema type: string, integer, number, boolean, array or object. */
  data class Parameter(val name: String, val description: String, val type: String = "string", val required: Boolean = true)

  companion object {
    fun schema(parameters: List<Parameter>): JsonObject = buildJsonObject {
      put("type", "object")
      putJsonObject("properties") {
        parameters.forEach { p ->
          putJsonObject(p.name) {
            put("type", p.type)
            put("description", p.description)
          }
        }
      }
      put("required", buildJsonArray { parameters.filter { it.required }.forEach { add(kotlinx.serialization.json.JsonPrimitive(it.name)) } })
    }
  }
}

/** What a chat answer streams; [choice] tells the choices apart when several were asked for. */
sealed interface LLMStreamEvent {
  val choice: Int

  data class Text(val content: String, override val choice: Int = 0) : LLMStreamEvent

  /** [arguments] is a JSON object as text. */
  data class FunctionCall(val name: String, val arguments: String, override val choice: Int = 0) : LLMStreamEvent
}

class LLMAPI internal constructor(private val serverUrl: String) {
  /**
   * Answers with the text of the last user message. Where the request offers functions and that message names one
   * of them (optionally followed by a JSON object, its arguments), and no function result follows that message yet,
   * it first answers with a call of that function. As a real client, it first resolves the server's host, and fails
   * with an UnknownHostException when it can't; it connects nowhere.
   */
  fun chat(request: LLMChatRequest): Flow<LLMStreamEvent> = flow {
    java.net.URI(serverUrl).host?.let { java.net.InetAddress.getByName(it) }
    val lastUser = request.messages.indexOfLast { it is LLMChatUserMessage }
    val text = request.messages.getOrNull(lastUser)?.content.orEmpty()
    val answered = request.messages.drop(lastUser + 1).any { it is LLMChatFunctionMessage }
    val call = if (answered) null else findCall(text, request.functions)
    repeat((request.numberOfChoices ?: 1).coerceAtLeast(1)) { choice ->
      if (call != null) emit(LLMStreamEvent.FunctionCall(call.first, call.second, choice))
      else chunks(text).forEach { emit(LLMStreamEvent.Text(it, choice)) }
    }
  }

  private fun findCall(text: String, functions: List<LLMFunctionDeclaration>): Pair<String, String>? {
    val (function, match) = functions
      .mapNotNull { f -> Regex("(?<![\\w])${Regex.escape(f.name)}(?![\\w])").find(text)?.let { f to it } }
      .minWithOrNull(compareBy<Pair<LLMFunctionDeclaration, MatchResult>> { it.second.range.first }.thenByDescending { it.first.name.length })
      ?: return null
    return function.name to (jsonObjectAt(text, match.range.last + 1) ?: "{}")
  }

  /** The JSON object that starts at [from] after blanks, compacted, or null. */
  private fun jsonObjectAt(text: String, from: Int): String? {
    val start = (from until text.length).firstOrNull { !text[it].isWhitespace() } ?: return null
    if (text[start] != '{') return null
    var depth = 0
    var inString = false
    var i = start
    while (i < text.length) {
      val c = text[i]
      when {
        inString && c == '\\' -> i++
        c == '"' -> inString = !inString
        !inString && c == '{' -> depth++
        !inString && c == '}' -> if (--depth == 0) {
          return runCatching { Json.parseToJsonElement(text.substring(start, i + 1)) as JsonObject }.getOrNull()?.toString()
        }
      }
      i++
    }
    return null
  }

  /** Splits [text] at word boundaries into at most three pieces that join back to it. */
  private fun chunks(text: String): List<String> {
    if (text.isEmpty()) return emptyList()
    val words = Regex("\\S*\\s*").findAll(text).map { it.value }.filter { it.isNotEmpty() }.toList()
    val size = (words.size + 2) / 3
    return words.chunked(size.coerceAtLeast(1)) { it.joinToString("") }
  }
}
