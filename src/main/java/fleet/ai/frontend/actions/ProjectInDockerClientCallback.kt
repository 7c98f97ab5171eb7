/*
 * Receives state updates from the agent that deploys the project to Docker and routes them by
 * kind: in-progress states feed the progress provider, and errors become a notification through
 * the plugin scope.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.agent.common.AiAgentClient
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.common.SimpleProgressProvider
import fleet.kernel.plugins.PluginScope

internal class ProjectInDockerClientCallback(
  private val progress : SimpleProgressProvider,
  private val pluginScope: PluginScope
) : AiAgentClient.Callback<AiAgentProjectInDockerLocal.Deploy> {
  override suspend fun onUpdate(state: AiAgentState<AiAgentProjectInDockerLocal.Deploy>) {
    when (state) {
      is AiAgentState.Completed -> {
      }
      is AiAgentState.Error -> notifyError(pluginScope, state.message)
      is AiAgentState.InProgress -> {
        // Each in-progress state is wrapped so the shared progress provider can show it.
        progress.update(BackendProgressUpdate(state))
      }
    }
  }
}
