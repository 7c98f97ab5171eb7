package fleet.ai.frontend.api.agent.common

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.ai.common.Prompt
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiStreamEvent
import fleet.ai.frontend.api.internal.callLLMWithFunctions
import fleet.kernel.plugins.PluginScope
import fleet.util.async.catching
import kotlinx.coroutines.flow.fold
import java.util.concurrent.atomic.AtomicReference

/** The agents the service knows. */
enum class AgentId { ProjectGeneration }

/** Where an agent's work stands, with the [data] it has made so far. */
sealed class AiAgentState<T>(open val data: T) {
  abstract fun copy(data: T): AiAgentState<T>

  class InProgress<T>(override val data: T, val progressTitle: String = "", val progressMessage: String = "") : AiAgentState<T>(data) {
    override fun copy(data: T): AiAgentState<T> = InProgress(data, progressTitle, progressMessage)
  }

  class Error<T>(val type: String, val message: String, override val data: T, val debugInfo: String? = null) : AiAgentState<T>(data) {
    constructor(data: T, message: String) : this("Error", message, data)
    constructor(data: T, title: String, message: String) : this(title, message, data)

    override fun copy(data: T): AiAgentState<T> = Error(type, message, data, debugInfo)
  }

  class Completed<T>(override val data: T, val messages: List<LLMChatMessage>) : AiAgentState<T>(data) {
    override fun copy(data: T): AiAgentState<T> = Completed(data, messages)
  }
}

/** An agent: it works on the chat [history] and tells [callback] of each new state; gives the last one. */
interface AiAgentClient<T> {
  suspend fun run(pluginScope: PluginScope, history: List<LLMChatMessage>, callback: Callback<T>): AiAgentState<T>

  fun interface Callback<T> {
    suspend fun onUpdate(state: AiAgentState<T>)
  }
}

/** An agent run here, asking the LLM with [configuration]; its [state] starts in progress with [initialState]. */
abstract class AiAgentLocalBase<T>(
  val agentId: AgentId,
  val configuration: GrazieCloudConfiguration,
  val initialState: T,
) : AiAgentClient<T> {
  val state: AtomicReference<AiAgentState<T>> = AtomicReference(AiAgentState.InProgress(initialState))

  /** Moves [state] on with [f] and tells [callback]. */
  suspend fun update(callback: AiAgentClient.Callback<T>, f: (AiAgentState<T>) -> AiAgentState<T>) {
    callback.onUpdate(state.updateAndGet(f))
  }

  /** Asks the LLM [prompt], running the functions it calls; gives the answer's text. */
  suspend fun requestLLM(prompt: Prompt): Result<String> = catching {
    withGrazieClient(configuration) { client ->
      callLLMWithFunctions(client, prompt).fold("") { answer, event -> if (event is AiStreamEvent.AiMessage) answer + event.message else answer }
    }
  }
}
