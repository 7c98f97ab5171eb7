/*
 * Entity object whose properties read and write database attributes through the attribute ids kept
 * in its schema. Each getter calls RTget and casts the result, and each setter calls RTset. The
 * schema's create method builds it and passes itself in.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.util.UID

class AiAssistantSharedTabEntityGeneratedImpl(eid: Int, initialized: Boolean,
                                              entitySchema: AiAssistantSharedTabEntityGeneratedSchema) :
  BaseEntity(eid, AiAssistantSharedTabEntity::class, initialized), AiAssistantSharedTabEntity {
  /**
   * Assigned in init rather than as a constructor property, and used by every accessor to find its
   * attribute id.
   */
  val entitySchema: AiAssistantSharedTabEntityGeneratedSchema
  override var uid: UID
    get() = RTget(this, entitySchema.uidAttr) as UID
    set(value) {
      RTset(this, entitySchema.uidAttr, value as Any)
    }
  override var chat: AiChatEntity
    get() = RTget(this, entitySchema.chatAttr) as AiChatEntity
    set(value) {
      RTset(this, entitySchema.chatAttr, value as Any)
    }
  init {
    this.entitySchema = entitySchema
  }
}
