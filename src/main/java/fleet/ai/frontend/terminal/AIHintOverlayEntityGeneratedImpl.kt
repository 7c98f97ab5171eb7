/*
 * Backs AIHintOverlayEntity with attribute storage. Each getter reads its value through RTget
 * using the attribute id held in the shared schema object and casts it, and each setter writes
 * through RTset with that same id, so the entity keeps no property values in fields of its own.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

internal class AIHintOverlayEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: AIHintOverlayEntityGeneratedSchema): BaseEntity(eid, AIHintOverlayEntity::class, initialized), AIHintOverlayEntity {
  
  override var outputHolder: fleet.common.run.api.output.EntityWithOutput
    get() { RTget(this@AIHintOverlayEntityGeneratedImpl, entitySchema.outputHolderAttr).let { 
      return it as fleet.common.run.api.output.EntityWithOutput
    }
    }
    
    set(value) { RTset(this@AIHintOverlayEntityGeneratedImpl, entitySchema.outputHolderAttr, value) }

  override var grabFocus: kotlin.Boolean
    get() { RTget(this@AIHintOverlayEntityGeneratedImpl, entitySchema.grabFocusAttr).let { 
      return it as kotlin.Boolean
    }
    }
    
    set(value) { RTset(this@AIHintOverlayEntityGeneratedImpl, entitySchema.grabFocusAttr, value) }

  override var offset: kotlin.Long
    get() { RTget(this@AIHintOverlayEntityGeneratedImpl, entitySchema.offsetAttr).let { 
      // Casting to Number first lets any stored numeric type widen to Long instead of failing a
      // direct Long cast.
      return (it as Number).toLong()
    }
    }
    
    set(value) { RTset(this@AIHintOverlayEntityGeneratedImpl, entitySchema.offsetAttr, value) }
}
