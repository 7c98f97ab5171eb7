/*
 * Implements ReviewGeneratedFragmentInterlineEntity on top of BaseEntity. Every property reads
 * with RTget and writes with RTset, using the attribute id held in entitySchema.
 */
package fleet.ai.frontend.editor

import andel.lines.LineBasedHeight

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.common.document.EditorEntity

class ReviewGeneratedFragmentInterlineEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: ReviewGeneratedFragmentInterlineEntityGeneratedSchema
) : BaseEntity(eid, ReviewGeneratedFragmentInterlineEntity::class, initialized), ReviewGeneratedFragmentInterlineEntity {
  override var editor: EditorEntity
    get() = RTget(entitySchema.editorAttr) as EditorEntity
    set(tmp: EditorEntity) { RTset(entitySchema.editorAttr, tmp) }
  /**
   * The stored value is cast to Number and then converted, so any numeric type that was stored
   * still comes back as a Long.
   */
  override var interlineId: Long
    get() = (RTget(entitySchema.interlineIdAttr) as Number).toLong()
    set(tmp: Long) { RTset(entitySchema.interlineIdAttr, tmp) }
  override var lineBasedHeight: LineBasedHeight
    get() = RTget(entitySchema.lineBasedHeightAttr) as LineBasedHeight
    set(tmp: LineBasedHeight) { RTset(entitySchema.lineBasedHeightAttr, tmp) }
  override var codeGeneration: AiCodeGenerationEntity
    get() = RTget(entitySchema.codeGenerationAttr) as AiCodeGenerationEntity
    set(tmp: AiCodeGenerationEntity) { RTset(entitySchema.codeGenerationAttr, tmp) }
}
