/*
 * Registers the shared-tab entity schema with the builder. It declares the supertypes, binds
 * inherited attributes to this type's properties, declares the chat attribute and returns a
 * factory holding the uid and chat attribute ids. That returned schema object then constructs
 * entity instances.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute_fnNvajE
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import fleet.kernel.DurableEntity
import fleet.kernel.SharedEntity

object AiAssistantSharedTabEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DurableEntity::class)
    RTsuperclass(SharedEntity::class)
    RTsuperclass(AiAssistantSharedTabEntity::class)
    // Binding happens only when the lookup finds an existing attribute; a null result skips it.
    val chatAttr = RTfindAttribute(AiAssistantSharedTabEntity::chat)
    if (chatAttr != null) RTaddPropertyToAttribute(chatAttr,
                                                   AiAssistantSharedTabEntity::chat)
    // uid is declared on DurableEntity, so its attribute is reused for this type's uid property.
    val uidAttr = RTfindAttribute(DurableEntity::uid)
    if (uidAttr != null) RTaddPropertyToAttribute(uidAttr, AiAssistantSharedTabEntity::uid)
    RTdeclareAttribute_fnNvajE(AiAssistantSharedTabEntity::chat,
                               "fleet.ai.frontend.api.internal.AiAssistantSharedTabEntity/chat",
                               RTSchemaConstructor(false, true, false, false, false, true,
                                                   true, false))
    // The !! assumes both attributes resolve by now; a missing one throws NullPointerException.
    return AiAssistantSharedTabEntityGeneratedSchema(RTfindAttribute(DurableEntity::uid)!!.toLong(),
                                                     RTfindAttribute(AiAssistantSharedTabEntity::chat)!!.toLong())
  }
}
