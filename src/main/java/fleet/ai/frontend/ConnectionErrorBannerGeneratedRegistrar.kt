/*
 * Registers the ConnectionErrorBanner entity type on the SchemaBuilder given as receiver. It
 * records the type's supertypes and binds the banner's properties to attributes declared on
 * LayoutEntity, DialogEntity and the banner itself. It then declares the banner's own
 * actionDisplayName attribute. Finally it resolves all seven attribute ids into a
 * ConnectionErrorBannerGeneratedSchema, which is returned as the entity factory. The steps run in
 * order on one builder, so actionDisplayName is declared before the final lookups that require
 * every attribute to be present.
 */
package fleet.ai.frontend

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute_fnNvajE
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import fleet.frontend.layout.ActionOwnerEntity

object ConnectionErrorBannerGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Each supertype, from the base entity kinds down to ConnectionErrorBanner itself, is passed
    // to RTsuperclass on this builder before any attribute work starts.
    RTsuperclass(this, com.jetbrains.rhizomedb.LegacyEntity::class)
    RTsuperclass(this, ActionOwnerEntity::class)
    RTsuperclass(this, com.jetbrains.rhizomedb.RetractableEntity::class)
    RTsuperclass(this, com.jetbrains.rhizomedb.LegacyEntity::class)
    RTsuperclass(this, fleet.frontend.layout.LayoutEntity::class)
    RTsuperclass(this, fleet.frontend.layout.DialogEntity::class)
    RTsuperclass(this, fleet.ai.frontend.ConnectionErrorBanner::class)
    // Each of these lines looks up an attribute by the property of the type that owns it. Only
    // when the lookup is non-null does it attach the same-named ConnectionErrorBanner property to
    // that attribute; a null result makes the line do nothing.
    RTfindAttribute(this, fleet.ai.frontend.ConnectionErrorBanner::actionDisplayName)?.also { attr -> RTaddPropertyToAttribute(this, attr, fleet.ai.frontend.ConnectionErrorBanner::actionDisplayName) }
    RTfindAttribute(this, fleet.frontend.layout.DialogEntity::closeOn)?.also { attr -> RTaddPropertyToAttribute(this, attr, fleet.ai.frontend.ConnectionErrorBanner::closeOn) }
    RTfindAttribute(this, fleet.frontend.layout.DialogEntity::defaultAction)?.also { attr -> RTaddPropertyToAttribute(this, attr, fleet.ai.frontend.ConnectionErrorBanner::defaultAction) }
    RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::focusCounter)?.also { attr -> RTaddPropertyToAttribute(this, attr, fleet.ai.frontend.ConnectionErrorBanner::focusCounter) }
    RTfindAttribute(this, fleet.frontend.layout.DialogEntity::focusPolicy)?.also { attr -> RTaddPropertyToAttribute(this, attr, fleet.ai.frontend.ConnectionErrorBanner::focusPolicy) }
    RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::parent)?.also { attr -> RTaddPropertyToAttribute(this, attr, fleet.ai.frontend.ConnectionErrorBanner::parent) }
    RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::useCounter)?.also { attr -> RTaddPropertyToAttribute(this, attr, fleet.ai.frontend.ConnectionErrorBanner::useCounter) }
    // Declares the banner's own attribute under its fully qualified name string, with every
    // RTSchemaConstructor flag set to false.
    RTdeclareAttribute_fnNvajE(this,
      fleet.ai.frontend.ConnectionErrorBanner::actionDisplayName,
      "fleet.ai.frontend.ConnectionErrorBanner/actionDisplayName",
      RTSchemaConstructor(checksOnLoad = false, indexingOnLoad = false, isDatomRestrictedAttribute = false, isSensitiveAttribute = false, isInherited = false, isChildrenOwner = false, isRefsOwner = false, retractChildrenOnRemoveRef = false))
    // Every attribute is looked up again here. The !! makes registration throw a
    // NullPointerException if any of the seven is missing, and each id is converted with toLong
    // for the schema's fields.
    return ConnectionErrorBannerGeneratedSchema(focusCounterAttr = RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::focusCounter)!!.toLong(),
                                                parentAttr = RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::parent)!!.toLong(),
                                                useCounterAttr = RTfindAttribute(this, fleet.frontend.layout.LayoutEntity::useCounter)!!.toLong(),
                                                closeOnAttr = RTfindAttribute(this, fleet.frontend.layout.DialogEntity::closeOn)!!.toLong(),
                                                defaultActionAttr = RTfindAttribute(this, fleet.frontend.layout.DialogEntity::defaultAction)!!.toLong(),
                                                focusPolicyAttr = RTfindAttribute(this, fleet.frontend.layout.DialogEntity::focusPolicy)!!.toLong(),
                                                actionDisplayNameAttr = RTfindAttribute(this, fleet.ai.frontend.ConnectionErrorBanner::actionDisplayName)!!.toLong())
  }
}
