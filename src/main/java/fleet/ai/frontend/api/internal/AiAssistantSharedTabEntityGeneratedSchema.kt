/*
 * Factory holding the uid and chat attribute ids; each create call builds an implementation object
 * bound to this schema.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class AiAssistantSharedTabEntityGeneratedSchema(val uidAttr: Long,
                                                val chatAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return AiAssistantSharedTabEntityGeneratedImpl(eid, initialized, this)
  }
}
