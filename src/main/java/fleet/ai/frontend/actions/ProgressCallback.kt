/*
 * Receives deploy state updates from the agent run; in-progress states first refresh the backend
 * progress title and message, then every state is passed on to update the message chunk.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.agent.common.AiAgentClient
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.common.SimpleProgressProvider

internal class ProgressCallback(
    private val progress: SimpleProgressProvider,
    private val message: ChatAgentMessageEntity,
    private val data: AiAgentData.AiProjectData
) : AiAgentClient.Callback<AiAgentProjectInDockerLocal.Deploy> {
    override suspend fun onUpdate(state: AiAgentState<AiAgentProjectInDockerLocal.Deploy>) {
        // The check guards the cast inside BackendProgressUpdate, which throws for other states.
        if (state is AiAgentState.InProgress) {
            progress.update(BackendProgressUpdate(state))
        }
        updateChunk(state, message, data, progress)
    }
}
