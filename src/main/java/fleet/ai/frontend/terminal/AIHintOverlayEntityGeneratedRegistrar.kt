/*
 * Builds the schema for AIHintOverlayEntity. It declares the entity's superclass chain, then maps
 * the AIHintOverlayEntity properties onto the attributes already defined on the terminal overlay
 * interfaces. Finally it returns a schema object that holds those attribute ids for building
 * entities.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

internal object AIHintOverlayEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    
    RTsuperclass(com.jetbrains.rhizomedb.LegacyEntity::class)
    
    RTsuperclass(fleet.frontend.run.impl.terminal.view.TerminalOverlayEntity::class)
    
    RTsuperclass(fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity::class)
    
    RTsuperclass(fleet.ai.frontend.terminal.AIHintOverlayEntity::class)
    
    val grabFocusAttr = RTfindAttribute(fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity::grabFocus)
    
    // Linking happens only when the lookup succeeds, and it adds the subinterface property as
    // another name for the inherited attribute rather than creating a new attribute.
    if(grabFocusAttr != null) {
        
        RTaddPropertyToAttribute(grabFocusAttr, fleet.ai.frontend.terminal.AIHintOverlayEntity::grabFocus)
    }
    
    val offsetAttr = RTfindAttribute(fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity::offset)
    
    if(offsetAttr != null) {
        
        RTaddPropertyToAttribute(offsetAttr, fleet.ai.frontend.terminal.AIHintOverlayEntity::offset)
    }
    
    val outputHolderAttr = RTfindAttribute(fleet.frontend.run.impl.terminal.view.TerminalOverlayEntity::outputHolder)
    
    if(outputHolderAttr != null) {
        
        RTaddPropertyToAttribute(outputHolderAttr, fleet.ai.frontend.terminal.AIHintOverlayEntity::outputHolder)
    }
    
    // Each attribute is looked up again here, so a lookup that returned null above makes the !!
    // throw and fails registration instead of producing a schema with a missing id.
    return AIHintOverlayEntityGeneratedSchema(
      outputHolderAttr = RTfindAttribute(fleet.frontend.run.impl.terminal.view.TerminalOverlayEntity::outputHolder)!!.toLong(),
      grabFocusAttr = RTfindAttribute(fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity::grabFocus)!!.toLong(),
      offsetAttr = RTfindAttribute(fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity::offset)!!.toLong()
    )
  }
}
