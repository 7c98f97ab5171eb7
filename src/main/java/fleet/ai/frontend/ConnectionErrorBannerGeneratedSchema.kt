/*
 * Holds the seven attribute ids resolved at registration and serves as the EntityFactory. It
 * builds each ConnectionErrorBannerGeneratedImpl from the entity id, the initialized flag and this
 * schema.
 */
package fleet.ai.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class ConnectionErrorBannerGeneratedSchema(
  val focusCounterAttr: Long,
  val parentAttr: Long,
  val useCounterAttr: Long,
  val closeOnAttr: Long,
  val defaultActionAttr: Long,
  val focusPolicyAttr: Long,
  val actionDisplayNameAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return ConnectionErrorBannerGeneratedImpl(eid, initialized, this)
  }
}
