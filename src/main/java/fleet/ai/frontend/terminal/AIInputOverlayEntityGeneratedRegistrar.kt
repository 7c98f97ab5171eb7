/*
 * Builds the rhizomedb schema for AIInputOverlayEntity. It names the entity's superclass chain and
 * binds attributes found under supertype properties to the entity's own properties. It then
 * declares the dndHandler attribute and returns a generated schema object holding the ids of four
 * attributes.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.frontend.run.impl.terminal.view.TerminalOverlayEntity
import fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity

object AIInputOverlayEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Superclasses are registered from LegacyEntity down to AIInputOverlayEntity itself.
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(TerminalOverlayEntity::class)
    RTsuperclass(TerminalTextOverlayEntity::class)
    RTsuperclass(AIInputOverlayEntity::class)
    // Attributes already known under a supertype's property are also bound to this entity's property.
    RTfindAttribute(AIInputOverlayEntity::dndHandler)?.let { it1 ->
      RTaddPropertyToAttribute(it1, AIInputOverlayEntity::dndHandler)
    }
    RTfindAttribute(TerminalTextOverlayEntity::grabFocus)?.let { it1 ->
      RTaddPropertyToAttribute(it1, AIInputOverlayEntity::grabFocus)
    }
    RTfindAttribute(TerminalTextOverlayEntity::offset)?.let { it1 ->
      RTaddPropertyToAttribute(it1, AIInputOverlayEntity::offset)
    }
    RTfindAttribute(TerminalOverlayEntity::outputHolder)?.let { it1 ->
      RTaddPropertyToAttribute(it1, AIInputOverlayEntity::outputHolder)
    }
    // The attribute is declared under its fully qualified name, and the final dndHandler lookup
    // below relies on this declaration having run.
    RTdeclareAttribute(AIInputOverlayEntity::dndHandler, "fleet.ai.frontend.terminal.AIInputOverlayEntity/dndHandler", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    // Each lookup is forced with !!, so registration throws NullPointerException if any of the
    // four attributes is missing; the ids are stored as Long.
    return AIInputOverlayEntityGeneratedSchema(
      outputHolderAttr = RTfindAttribute(TerminalOverlayEntity::outputHolder)!!.toLong(),
      grabFocusAttr = RTfindAttribute(TerminalTextOverlayEntity::grabFocus)!!.toLong(),
      offsetAttr = RTfindAttribute(TerminalTextOverlayEntity::offset)!!.toLong(),
      dndHandlerAttr = RTfindAttribute(AIInputOverlayEntity::dndHandler)!!.toLong(),
    )
  }
}
