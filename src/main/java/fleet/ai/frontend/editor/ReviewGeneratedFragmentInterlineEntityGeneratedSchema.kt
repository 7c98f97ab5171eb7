/*
 * Holds the four attribute ids resolved at registration and creates entity instances for an entity
 * id, passing itself so each instance can reach those ids.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class ReviewGeneratedFragmentInterlineEntityGeneratedSchema(
  val editorAttr: Long,
  val interlineIdAttr: Long,
  val lineBasedHeightAttr: Long,
  val codeGenerationAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    ReviewGeneratedFragmentInterlineEntityGeneratedImpl(eid, initialized, this)
}
