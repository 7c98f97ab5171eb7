/*
 * Maps a test generation state to chat message meta, and a finished run without an error yields
 * null.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.testspark.api.TestGenerationState
import fleet.ai.frontend.testspark.api.isGenerationCompleted

internal class GenerationMetaProvider(private val result: TestGenerationState) : (ChangeScope) -> ChatMessageMeta? {
    override fun invoke(ce: ChangeScope): ChatMessageMeta? {
        // This is checked first, so a failed run shows the error even if generation is not marked
        // completed.
        return if (result.error != null) {
            ChatMessageMeta.Error("Encountered an error during unit test generation.", result.error)
        } else if (!result.isGenerationCompleted()) {
            ChatMessageMeta.InProgress("Generating unit tests…", true)
        } else null
    }
}
