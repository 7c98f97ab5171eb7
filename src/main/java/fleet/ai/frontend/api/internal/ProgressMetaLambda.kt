/*
 * Maps an agent state to the chat message metadata shown for it: nothing once completed, a
 * progress entry while running, and an error entry on failure.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.common.ai.AiProject

internal class ProgressMetaLambda(
    private val state: AiAgentState<AiProject>,
): (ChangeScope) -> ChatMessageMeta? {
    override fun invoke(scope: ChangeScope): ChatMessageMeta? {
        return when (this.state) {
            is AiAgentState.Completed -> null
            is AiAgentState.InProgress -> ChatMessageMeta.InProgress(
                progressText = "${this.state.progressTitle}\n${this.state.progressMessage}".trim(),
                renderWithContent = true,
            )

            is AiAgentState.Error -> ChatMessageMeta.Error(
                title = this.state.type,
                description = this.state.message,
                originalContent = this.state.debugInfo,
            )
        }
    }

}
