/*
 * Registers the progress overlay entity type. It declares the entity's supertypes, links its
 * properties to attributes already defined on the terminal overlay supertypes, and returns a
 * factory that holds those attribute ids.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import fleet.frontend.run.impl.terminal.view.TerminalOverlayEntity
import fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity

object ProgressOverlayEntityGeneratedRegistrar: SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(TerminalOverlayEntity::class)
    RTsuperclass(TerminalTextOverlayEntity::class)
    RTsuperclass(ProgressOverlayEntity::class)
    // When the supertype's attribute is found, the property is added to it, so both properties
    // read and write one stored value.
    RTfindAttribute(TerminalTextOverlayEntity::grabFocus)?.let { RTaddPropertyToAttribute(it, ProgressOverlayEntity::grabFocus) }
    RTfindAttribute(TerminalTextOverlayEntity::offset)?.let { RTaddPropertyToAttribute(it, ProgressOverlayEntity::offset) }
    RTfindAttribute(TerminalOverlayEntity::outputHolder)?.let { RTaddPropertyToAttribute(it, ProgressOverlayEntity::outputHolder) }
    // The !! makes registration throw if any of the three attributes is absent, and the argument
    // order must match the schema constructor.
    return ProgressOverlayEntityGeneratedSchema(RTfindAttribute(TerminalOverlayEntity::outputHolder)!!.toLong(), RTfindAttribute(TerminalTextOverlayEntity::grabFocus)!!.toLong(), RTfindAttribute(TerminalTextOverlayEntity::offset)!!.toLong())
  }
}
