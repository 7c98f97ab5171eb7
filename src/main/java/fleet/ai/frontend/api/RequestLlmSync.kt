package fleet.ai.frontend.api

import ai.grazie.api.gateway.client.LLMChatRequest
import ai.grazie.api.gateway.client.LLMStreamEvent
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import fleet.ai.common.Prompt
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiReports
import fleet.util.UID
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.fold

/**
 * Asks the LLM [prompt] and gives its whole answer; fails where the licence check does.
 */
suspend fun requestLlmSync(prompt: Prompt, chatId: UID? = null, reporter: AiReports.Chat? = null): kotlin.Result<String> = runCatching {
  val configuration = when (val result = obtainGrazieCloudConfiguration()) {
    is Result.Ok -> result.value
    is Result.Error -> throw IllegalStateException(result.error.message)
  }
  withGrazieClient(configuration) { client ->
    val (system, others) = prompt.messages.partition { it is LLMChatSystemMessage }
    val request = LLMChatRequest(prompt.model, system + prompt.history + others, temperature = prompt.temperature)
    reporter?.logPromptSent(chatId)
    client.llm().chat(request).filterIsInstance<LLMStreamEvent.Text>().filter { it.choice == 0 }
      .fold("") { answer, event -> answer + event.content }
      .also { reporter?.logResponseReceived(chatId) }
  }
}
