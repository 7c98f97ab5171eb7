/*
 * Marks an agent chat message as failed inside a shared change, copying the error type and message
 * from the state.
 */
package fleet.ai.frontend.actions

import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.kernel.SharedChangeScope

internal class UpdateChunkError(
  private val entity: ChatAgentMessageEntity,
  private val state: AiAgentState<AiAgentProjectInDockerLocal.Deploy>
) : (SharedChangeScope) -> Unit {
  override fun invoke(shared: SharedChangeScope) {
    // The cast throws unless the state is AiAgentState.Error, so callers must pass only error
    // states.
    entity.meta = ChatMessageMeta.Error((state as AiAgentState.Error).type, state.message)
    entity.finished = true
  }
}
