/*
 * Backs each property of AiCodeGenerationEntity with an attribute in the rhizomedb store instead
 * of a field. Every getter reads through RTget with the matching attribute handle from
 * entitySchema and casts the result to the declared type, and every setter writes through RTset.
 * The instance itself holds only its eid, the initialized flag and the schema, so the schema must
 * provide an attribute for each property.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.ai.frontend.api.internal.AiReports
import fleet.common.document.EditorEntity

/**
 * Passes AiCodeGenerationEntity::class to BaseEntity, so the entity is registered under the
 * interface type rather than this class.
 */
class AiCodeGenerationEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: AiCodeGenerationEntityGeneratedSchema) : BaseEntity(eid, AiCodeGenerationEntity::class, initialized), AiCodeGenerationEntity {

    /**
     * The only nullable property: the cast to Int? lets a null stored value through, whereas the
     * other getters cast to non-null types and would throw on null.
     */
    override var cleanUpOnDisposeEID: Int?
        get() = RTget(this, entitySchema.cleanUpOnDisposeEIDAttr) as Int?
        set(value) = RTset(this, entitySchema.cleanUpOnDisposeEIDAttr, value)

    override var editor: EditorEntity
        get() = RTget(this, entitySchema.editorAttr) as EditorEntity
        set(value) = RTset(this, entitySchema.editorAttr, value)

    override var lifetimeRangeMarker: AiGeneratedChunkHighlighterEntity
        get() = RTget(this, entitySchema.lifetimeRangeMarkerAttr) as AiGeneratedChunkHighlighterEntity
        set(value) = RTset(this, entitySchema.lifetimeRangeMarkerAttr, value)

    override var params: fleet.ai.frontend.editor.AiGenerationParams
        get() = RTget(this, entitySchema.paramsAttr) as fleet.ai.frontend.editor.AiGenerationParams
        set(value) = RTset(this, entitySchema.paramsAttr, value)

    override var reporter: AiReports.AiEditorReporter
        get() = RTget(this, entitySchema.reporterAttr) as AiReports.AiEditorReporter
        set(value) = RTset(this, entitySchema.reporterAttr, value)

    override var session: fleet.util.UID
        get() = RTget(this, entitySchema.sessionAttr) as fleet.util.UID
        set(value) = RTset(this, entitySchema.sessionAttr, value)

    override var state: fleet.ai.frontend.editor.GenerationState
        get() = RTget(this, entitySchema.stateAttr) as fleet.ai.frontend.editor.GenerationState
        set(value) = RTset(this, entitySchema.stateAttr, value)

    override var targetAnchor: fleet.common.document.LocalAnchor
        get() = RTget(this, entitySchema.targetAnchorAttr) as fleet.common.document.LocalAnchor
        set(value) = RTset(this, entitySchema.targetAnchorAttr, value)

    override var undoGroup: fleet.ai.frontend.editor.AiUndoGroupKey
        get() = RTget(this, entitySchema.undoGroupAttr) as fleet.ai.frontend.editor.AiUndoGroupKey
        set(value) = RTset(this, entitySchema.undoGroupAttr, value)
}
