/*
 * Registers the database schema for ReviewGeneratedFragmentInterlineEntity and returns a factory
 * holding its resolved attribute ids. registerSchema first records the entity's superclasses, then
 * binds this type's properties to attributes already present on the builder, declares the
 * codeGeneration attribute, and finally resolves all four attributes to longs for the schema
 * object.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.frontend.editor.components.EditorInterlineEntity

object ReviewGeneratedFragmentInterlineEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, RetractableEntity::class)
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, EditorInterlineEntity::class)
    RTsuperclass(this, ReviewGeneratedFragmentInterlineEntity::class)
    // This lookup runs before codeGeneration is declared below, so the binding happens only if the
    // builder already knows the attribute; ?.let silently skips any attribute not found.
    RTfindAttribute(this, ReviewGeneratedFragmentInterlineEntity::codeGeneration)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, ReviewGeneratedFragmentInterlineEntity::codeGeneration)
    }
    RTfindAttribute(this, EditorInterlineEntity::editor)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, ReviewGeneratedFragmentInterlineEntity::editor)
    }
    RTfindAttribute(this, EditorInterlineEntity::interlineId)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, ReviewGeneratedFragmentInterlineEntity::interlineId)
    }
    RTfindAttribute(this, EditorInterlineEntity::lineBasedHeight)?.let { attr ->
      RTaddPropertyToAttribute(this, attr, ReviewGeneratedFragmentInterlineEntity::lineBasedHeight)
    }
    // Declares codeGeneration under its fully qualified entity/property name, which identifies the
    // attribute in the schema.
    RTdeclareAttribute(
      this,
      ReviewGeneratedFragmentInterlineEntity::codeGeneration,
      "fleet.ai.frontend.editor.ReviewGeneratedFragmentInterlineEntity/codeGeneration",
      RTSchemaConstructor(
        false,
        true,
        false,
        false,
        false,
        true,
        true,
        false
      )
    )
    // Each !! throws if its attribute cannot be resolved, so all three inherited attributes must
    // already exist on this builder, and codeGeneration must be found after the declaration above.
    return ReviewGeneratedFragmentInterlineEntityGeneratedSchema(
      editorAttr = RTfindAttribute(this, EditorInterlineEntity::editor)!!.toLong(),
      interlineIdAttr = RTfindAttribute(this, EditorInterlineEntity::interlineId)!!.toLong(),
      lineBasedHeightAttr = RTfindAttribute(this, EditorInterlineEntity::lineBasedHeight)!!.toLong(),
      codeGenerationAttr = RTfindAttribute(this, ReviewGeneratedFragmentInterlineEntity::codeGeneration)!!.toLong()
    )
  }
}
