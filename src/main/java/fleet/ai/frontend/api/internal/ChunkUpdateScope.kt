package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope

internal object ChunkUpdateScope : (ChangeScope) -> Void? {
    /**
     * Always returns null and makes no change.
     */
    override fun invoke(changeScope: ChangeScope): Void? = null
}
