/*
 * Backs the three properties of a progress overlay entity with database attributes. Each getter
 * reads through RTget and each setter writes through RTset, using attribute ids held by the schema
 * object passed in.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.run.api.output.EntityWithOutput

class ProgressOverlayEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: ProgressOverlayEntityGeneratedSchema): BaseEntity(eid, ProgressOverlayEntity::class, initialized), ProgressOverlayEntity {
  override var outputHolder: EntityWithOutput
    get() {
      return RTget(this as Entity, entitySchema.outputHolderAttr) as EntityWithOutput
    }
    set(value) { RTset(this as Entity, entitySchema.outputHolderAttr, value) }

  override var grabFocus: Boolean
    get() {
      return RTget(this as Entity, entitySchema.grabFocusAttr) as Boolean
    }
    set(value) { RTset(this as Entity, entitySchema.grabFocusAttr, value) }

  override var offset: Long
    get() {
      // The stored value is read as a Number and then widened, so a boxed value of any numeric
      // type still yields a Long.
      return (RTget(this as Entity, entitySchema.offsetAttr) as Number).toLong()
    }
    set(value) { RTset(this as Entity, entitySchema.offsetAttr, value) }
}
