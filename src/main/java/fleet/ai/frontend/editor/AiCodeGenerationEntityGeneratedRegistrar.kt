/*
 * Registers the schema of AiCodeGenerationEntity with a SchemaBuilder and returns the factory that
 * builds its entities. Inside registerSchema the builder first learns the two superclasses. Next,
 * any attribute already known for one of the nine properties gets that property attached. Then
 * each property is declared as a named attribute with its own flags. Finally every attribute is
 * looked up again, and its id, as a Long, is passed to AiCodeGenerationEntityGeneratedSchema,
 * which the caller receives as the EntityFactory.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object AiCodeGenerationEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * Runs with the SchemaBuilder as receiver, so every RT call below acts on that builder. The
   * steps must keep their order, because the lookups in the return statement depend on the
   * RTdeclareAttribute calls above them.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(kClass = LegacyEntity::class)
    RTsuperclass(kClass = AiCodeGenerationEntity::class)
    // Each lookup returns null when the builder holds no attribute for the property yet, and then
    // ?.let does nothing. Only an attribute already present gets the property added, so these nine
    // lines never create an attribute themselves.
    RTfindAttribute(property = AiCodeGenerationEntity::editor)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::editor) }
    RTfindAttribute(property = AiCodeGenerationEntity::targetAnchor)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::targetAnchor) }
    RTfindAttribute(property = AiCodeGenerationEntity::state)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::state) }
    RTfindAttribute(property = AiCodeGenerationEntity::params)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::params) }
    RTfindAttribute(property = AiCodeGenerationEntity::lifetimeRangeMarker)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::lifetimeRangeMarker) }
    RTfindAttribute(property = AiCodeGenerationEntity::session)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::session) }
    RTfindAttribute(property = AiCodeGenerationEntity::reporter)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::reporter) }
    RTfindAttribute(property = AiCodeGenerationEntity::undoGroup)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::undoGroup) }
    RTfindAttribute(property = AiCodeGenerationEntity::cleanUpOnDisposeEID)?.let { RTaddPropertyToAttribute(it, property = AiCodeGenerationEntity::cleanUpOnDisposeEID) }
    // Declares the attribute under the fully qualified property name. cleanUpOnDisposeEID is the
    // one attribute here with isIndexed = true and isKey = false, while the other eight keep isKey
    // = true and isIndexed = false.
    RTdeclareAttribute(property = AiCodeGenerationEntity::cleanUpOnDisposeEID, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/cleanUpOnDisposeEID", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = false, isIndexed = true, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = false, isKey = false, isSinglePropertyConstructor = false))
    // editor, lifetimeRangeMarker and targetAnchor are the three attributes with isMulti = true.
    // editor and lifetimeRangeMarker also set hasCustomValueType = true.
    RTdeclareAttribute(property = AiCodeGenerationEntity::editor, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/editor", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = true, isIndexed = false, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = true, isKey = true, isSinglePropertyConstructor = false))
    // lifetimeRangeMarker is the only attribute declared with hasDefaultConstructor = true.
    RTdeclareAttribute(property = AiCodeGenerationEntity::lifetimeRangeMarker, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/lifetimeRangeMarker", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = true, isIndexed = false, isRequired = false, hasDefaultConstructor = true, hasCustomValueType = true, isKey = true, isSinglePropertyConstructor = false))
    // params, reporter, session, state and undoGroup share one flag set: single-valued, unindexed,
    // not required, no custom value type, and isKey = true.
    RTdeclareAttribute(property = AiCodeGenerationEntity::params, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/params", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = false, isIndexed = false, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = false, isKey = true, isSinglePropertyConstructor = false))
    RTdeclareAttribute(property = AiCodeGenerationEntity::reporter, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/reporter", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = false, isIndexed = false, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = false, isKey = true, isSinglePropertyConstructor = false))
    RTdeclareAttribute(property = AiCodeGenerationEntity::session, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/session", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = false, isIndexed = false, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = false, isKey = true, isSinglePropertyConstructor = false))
    RTdeclareAttribute(property = AiCodeGenerationEntity::state, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/state", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = false, isIndexed = false, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = false, isKey = true, isSinglePropertyConstructor = false))
    RTdeclareAttribute(property = AiCodeGenerationEntity::targetAnchor, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/targetAnchor", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = true, isIndexed = false, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = false, isKey = true, isSinglePropertyConstructor = false))
    RTdeclareAttribute(property = AiCodeGenerationEntity::undoGroup, name = "fleet.ai.frontend.editor.AiCodeGenerationEntity/undoGroup", schemaConstructor = RTSchemaConstructor(isComponent = false, isMulti = false, isIndexed = false, isRequired = false, hasDefaultConstructor = false, hasCustomValueType = false, isKey = true, isSinglePropertyConstructor = false))
    // Each !! throws a NullPointerException if RTfindAttribute returns null, so every property
    // passed here must keep its RTdeclareAttribute call above. toLong turns the found attribute
    // into the Long id that the schema stores in the matching field.
    return AiCodeGenerationEntityGeneratedSchema(
      cleanUpOnDisposeEIDAttr = RTfindAttribute(property = AiCodeGenerationEntity::cleanUpOnDisposeEID)!!.toLong(),
      editorAttr = RTfindAttribute(property = AiCodeGenerationEntity::editor)!!.toLong(),
      lifetimeRangeMarkerAttr = RTfindAttribute(property = AiCodeGenerationEntity::lifetimeRangeMarker)!!.toLong(),
      paramsAttr = RTfindAttribute(property = AiCodeGenerationEntity::params)!!.toLong(),
      reporterAttr = RTfindAttribute(property = AiCodeGenerationEntity::reporter)!!.toLong(),
      sessionAttr = RTfindAttribute(property = AiCodeGenerationEntity::session)!!.toLong(),
      stateAttr = RTfindAttribute(property = AiCodeGenerationEntity::state)!!.toLong(),
      targetAnchorAttr = RTfindAttribute(property = AiCodeGenerationEntity::targetAnchor)!!.toLong(),
      undoGroupAttr = RTfindAttribute(property = AiCodeGenerationEntity::undoGroup)!!.toLong())
  }
}
