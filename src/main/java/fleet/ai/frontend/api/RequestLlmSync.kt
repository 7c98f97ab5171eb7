/*
 * Fetches the cloud configuration, opens a client with it and collects the LLM's stream. Only the
 * text of AiMessage events is concatenated into the answer; other events are dropped.
 */
package fleet.ai.frontend.api

import fleet.ai.common.Prompt
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.api.internal.AiStreamEvent
import fleet.ai.frontend.api.internal.callLLMWithFunctions
import fleet.util.UID
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.fold

/**
 * Asks the LLM [prompt] and gives its whole answer; fails where the licence check does.
 */
suspend fun requestLlmSync(prompt: Prompt, chatId: UID? = null, reporter: AiReports.Chat? = null): kotlin.Result<String> = runCatching {
  // Result here is this package's own type, not kotlin.Result; an Error becomes an exception that
  // runCatching turns into a failure.
  val configuration = when (val result = obtainGrazieCloudConfiguration()) {
    is Result.Ok -> result.value
    is Result.Error -> throw IllegalStateException(result.error.message)
  }
  withGrazieClient(configuration) { client ->
    callLLMWithFunctions(client, prompt, chatId, reporter).filterIsInstance<AiStreamEvent.AiMessage>()
      .fold("") { answer, event -> answer + event.message }
  }
}
