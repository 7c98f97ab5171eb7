package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.util.UID

/**
 * Each generation points to its editor, session, reporter and undo group; only the editor and the
 * lifetime marker carry cascade annotations.
 */
interface AiCodeGenerationEntity : LegacyEntity {
    /**
     * Deleting the editor also deletes this generation.
     */
    @CascadeDeleteBy
    var editor: EditorEntity

    var targetAnchor: LocalAnchor

    var state: GenerationState

    var params: AiGenerationParams

    /**
     * Marks the lifetime when this entity was created.
     */
    @CascadeDeleteBy
    @CascadeDelete
    var lifetimeRangeMarker: AiGeneratedChunkHighlighterEntity

    var session: UID

    var reporter: AiReports.AiEditorReporter

    var undoGroup: AiUndoGroupKey

    /**
     * Denotes an entity that should be cleaned-up when this [AiCodeGenerationEntity] is disposed.
     */
    @Indexed
    var cleanUpOnDisposeEID: Int?
}
