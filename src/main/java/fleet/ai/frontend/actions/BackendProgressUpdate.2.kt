package fleet.ai.frontend.actions

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.api.BackendProgress

internal class BackendProgressUpdate(
  private val state: AiAgentState.InProgress<AiAgentProjectInDockerLocal.Deploy>
) : (ChangeScope, BackendProgress) -> BackendProgress {
  override fun invoke(scope: ChangeScope, progress: BackendProgress): BackendProgress {
    // Only title and message come from the agent state. Every other progress field keeps its
    // current value.
    return progress.copy(
      title = state.progressTitle,
      message = state.progressMessage,
    )
  }
}
