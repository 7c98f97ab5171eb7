/*
 * Backs AIInputOverlayEntity with attribute storage, the same way the hint overlay does, and adds
 * the nullable drag-and-drop handler. Every accessor reads or writes through RTget and RTset by
 * the attribute id held in entitySchema.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

internal class AIInputOverlayEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: AIInputOverlayEntityGeneratedSchema): BaseEntity(eid, AIInputOverlayEntity::class, initialized), AIInputOverlayEntity {
  
  override var outputHolder: fleet.common.run.api.output.EntityWithOutput
    get() { RTget(this@AIInputOverlayEntityGeneratedImpl, entitySchema.outputHolderAttr).let { 
      return it as fleet.common.run.api.output.EntityWithOutput
    }
    }
    
    set(value) { RTset(this@AIInputOverlayEntityGeneratedImpl, entitySchema.outputHolderAttr, value) }

  override var grabFocus: kotlin.Boolean
    get() { RTget(this@AIInputOverlayEntityGeneratedImpl, entitySchema.grabFocusAttr).let { 
      // A stored value that is null or not a Boolean makes this cast throw.
      return it as kotlin.Boolean
    }
    }
    
    set(value) { RTset(this@AIInputOverlayEntityGeneratedImpl, entitySchema.grabFocusAttr, value) }

  override var offset: kotlin.Long
    get() { RTget(this@AIInputOverlayEntityGeneratedImpl, entitySchema.offsetAttr).let { 
      return (it as Number).toLong()
    }
    }
    
    set(value) { RTset(this@AIInputOverlayEntityGeneratedImpl, entitySchema.offsetAttr, value) }

  override var dndHandler: (noria.ui.events.HandlerScope.(dndContext: fleet.util.openmap.BoundedOpenMap<noria.ui.components.DnDRoot, kotlin.Any>) -> kotlin.Unit)?
    get() { RTget(this@AIInputOverlayEntityGeneratedImpl, entitySchema.dndHandlerAttr).let { 
      // The cast to a nullable function type lets an unset handler come back as null. Generic
      // parameter types are erased at runtime, so the cast only checks for a two-argument
      // function, with the receiver counted as an argument.
      return it as (noria.ui.events.HandlerScope.(dndContext: fleet.util.openmap.BoundedOpenMap<noria.ui.components.DnDRoot, kotlin.Any>) -> kotlin.Unit)?
    }
    }
    
    set(value) { RTset(this@AIInputOverlayEntityGeneratedImpl, entitySchema.dndHandlerAttr, value) }
}
