// Stand-in for the AI service's remote agents: the agent service can't be had here, so a remote agent reports it unavailable.
package fleet.ai.frontend.api.agent.common

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.internal.AiFunction
import fleet.kernel.plugins.PluginScope

/** The agent [agentId] of the service at [configuration]: each run ends in an Error state, the service being unavailable. */
fun <T> createAiRemoteAgent(
  configuration: GrazieCloudConfiguration,
  agentId: AgentId,
  initial: T,
  functions: List<AiFunction<*>>,
): AiAgentClient<T> = object : AiAgentClient<T> {
  override suspend fun run(pluginScope: PluginScope, history: List<LLMChatMessage>, callback: AiAgentClient.Callback<T>): AiAgentState<T> =
    AiAgentState.Error<T>("Agent service unavailable", "The $agentId agent service at ${configuration.url} is not available", initial)
      .also { callback.onUpdate(it) }
}
