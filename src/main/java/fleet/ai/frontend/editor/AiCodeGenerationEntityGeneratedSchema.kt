/*
 * Holds the nine attribute ids, as Long values, that the registrar resolves for
 * AiCodeGenerationEntity. As an EntityFactory, it builds AiCodeGenerationEntityGeneratedImpl
 * instances tied to this schema.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class AiCodeGenerationEntityGeneratedSchema (
 val cleanUpOnDisposeEIDAttr: Long,
 val editorAttr: Long,
 val lifetimeRangeMarkerAttr: Long,
 val paramsAttr: Long,
 val reporterAttr: Long,
 val sessionAttr: Long,
 val stateAttr: Long,
 val targetAnchorAttr: Long,
 val undoGroupAttr: Long,
  ) : EntityFactory {

  /**
   * Passes eid and initialized through unchanged and hands itself over as entitySchema, so each
   * created entity can reach these attribute ids.
   */
  override fun create(eid: Int, initialized: Boolean): Entity = AiCodeGenerationEntityGeneratedImpl(eid = eid, initialized = initialized, entitySchema = this)
}
