/*
 * Backs PromptInterlineEntity with a class whose properties keep no values of their own. Each
 * getter calls RTget and each setter calls RTset, passing this entity and the matching attribute
 * taken from the schema given at construction. The three properties inherited from the editor
 * interline and the five prompt properties all follow this pattern.
 */
package fleet.ai.frontend.editor

import andel.lines.LineBasedHeight
import andel.text.TextRange
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.EditorEntity
import fleet.util.UID

/**
 * The eid and the initialized flag go straight to BaseEntity along with the PromptInterlineEntity
 * class. entitySchema must hold an attribute for every property below, since each accessor looks
 * its attribute up there.
 */
internal class PromptInterlineEntityGeneratedImpl(
    eid: Int,
    initialized: Boolean,
    val entitySchema: PromptInterlineEntityGeneratedSchema,
) : BaseEntity(eid, PromptInterlineEntity::class, initialized),
    PromptInterlineEntity {
    override var editor: EditorEntity
        get() = RTget<EditorEntity>(this, entitySchema.editorAttr)
        set(value) {
            RTset<EditorEntity>(this, entitySchema.editorAttr, value)
        }

    override var interlineId: Long
        get() = RTget<Long>(this, entitySchema.interlineIdAttr)
        set(value) {
            RTset<Long>(this, entitySchema.interlineIdAttr, value)
        }

    override var lineBasedHeight: LineBasedHeight
        get() = RTget<LineBasedHeight>(this, entitySchema.lineBasedHeightAttr)
        set(value) {
            RTset<LineBasedHeight>(this, entitySchema.lineBasedHeightAttr, value)
        }

    override var indent: String
        get() = RTget<String>(this, entitySchema.indentAttr)
        set(value) {
            RTset<String>(this, entitySchema.indentAttr, value)
        }

    override var oldCodeGeneration: AiCodeGenerationEntity?
        get() = RTget<AiCodeGenerationEntity?>(this, entitySchema.oldCodeGenerationAttr)
        set(value) {
            RTset<AiCodeGenerationEntity?>(this, entitySchema.oldCodeGenerationAttr, value)
        }

    override var preserveReviewInterline: Boolean
        get() = RTget<Boolean>(this, entitySchema.preserveReviewInterlineAttr)
        set(value) {
            RTset<Boolean>(this, entitySchema.preserveReviewInterlineAttr, value)
        }

    override var selectionToRewrite: TextRange?
        get() = RTget<TextRange?>(this, entitySchema.selectionToRewriteAttr)
        set(value) {
            RTset<TextRange?>(this, entitySchema.selectionToRewriteAttr, value)
        }

    override var session: UID
        get() = RTget<UID>(this, entitySchema.sessionAttr)
        set(value) {
            RTset<UID>(this, entitySchema.sessionAttr, value)
        }

    /**
     * The qualified super call picks the onRetract reached through PromptInterlineEntity, so the
     * retraction callback comes from that interface side of the hierarchy.
     */
    override fun onRetract(): RetractableEntity.Callback = super<PromptInterlineEntity>.onRetract()
}
