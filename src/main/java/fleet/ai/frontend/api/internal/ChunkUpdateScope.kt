/*
 * A change-scope callback that always returns no message meta, whatever scope it receives.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.common.ChatMessageMeta

internal object ChunkUpdateScope : (ChangeScope) -> ChatMessageMeta? {
    override fun invoke(changeScope: ChangeScope): ChatMessageMeta? = null
}
