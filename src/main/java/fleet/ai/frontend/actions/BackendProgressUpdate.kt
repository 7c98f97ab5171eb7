package fleet.ai.frontend.actions

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.api.BackendProgress

/**
 * Keeps every other field of the previous progress; the cast throws if the state is not in
 * progress.
 */
internal class BackendProgressUpdate(private val state: AiAgentState<*>) :
    (ChangeScope, BackendProgress) -> BackendProgress {
    // Only called with an in-progress state; copies its title and message into the progress.
    override operator fun invoke(change: ChangeScope, previous: BackendProgress): BackendProgress =
        previous.copy(
            progressTitle = (state as AiAgentState.InProgress).progressTitle,
            progressMessage = state.progressMessage
        )
}
