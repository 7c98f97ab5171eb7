/*
 * Holds the three attribute ids and, as the factory, creates implementation entities that all
 * share this one schema instance.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

internal class AIHintOverlayEntityGeneratedSchema(
  
  val outputHolderAttr : Long,
  
  val grabFocusAttr : Long,
  
  val offsetAttr : Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    AIHintOverlayEntityGeneratedImpl(eid, initialized, this@AIHintOverlayEntityGeneratedSchema)
}
