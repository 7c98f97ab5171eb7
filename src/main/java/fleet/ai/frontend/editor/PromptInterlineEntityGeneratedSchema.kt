/*
 * Holds the numeric id of each attribute of a prompt interline entity and creates the entity
 * implementation for an eid, passing itself so accessors can use those ids.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class PromptInterlineEntityGeneratedSchema(
  val editorAttr: Long,
  val interlineIdAttr: Long,
  val lineBasedHeightAttr: Long,
  val indentAttr: Long,
  val oldCodeGenerationAttr: Long,
  val preserveReviewInterlineAttr: Long,
  val selectionToRewriteAttr: Long,
  val sessionAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = PromptInterlineEntityGeneratedImpl(eid, initialized, this)
}
