/*
 * Holds the attribute ids from registration and creates entity views that read them through this
 * object.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class ProgressOverlayEntityGeneratedSchema(val outputHolderAttr: Long, val grabFocusAttr: Long, val offsetAttr: Long): EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return ProgressOverlayEntityGeneratedImpl(eid, initialized, this)
  }
}
