/*
 * Registers PromptInterlineEntity with a SchemaBuilder and returns a factory holding the resolved
 * attribute ids. The steps run in a fixed order. First the supertypes are recorded. Then
 * properties are bound to attributes the builder already knows, and the entity's five own
 * properties are declared under qualified names. Finally every attribute, own or inherited from
 * EditorInterlineEntity, is looked up again and passed as a Long to
 * PromptInterlineEntityGeneratedSchema, the object through which entity accessors reach those ids.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.frontend.editor.components.EditorInterlineEntity

object PromptInterlineEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * registerSchema is an extension on SchemaBuilder, so every RT call below acts on the builder it
   * is invoked with.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Supertypes are recorded before any attribute is bound or declared, ending with
    // PromptInterlineEntity itself.
    RTsuperclass(RetractableEntity::class)
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(EditorInterlineEntity::class)
    RTsuperclass(PromptInterlineEntity::class)
    // Bind already known attributes (including inherited ones) to this entity's properties
    PromptInterlineEntity::indent.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::indent)
    PromptInterlineEntity::session.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::session)
    PromptInterlineEntity::selectionToRewrite.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::selectionToRewrite)
    PromptInterlineEntity::preserveReviewInterline.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::preserveReviewInterline)
    PromptInterlineEntity::oldCodeGeneration.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::oldCodeGeneration)
    // The three inherited properties are looked up through their EditorInterlineEntity references
    // but bound to the PromptInterlineEntity properties, so both map onto the same attributes;
    // these three are never declared in this method.
    EditorInterlineEntity::editor.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::editor)
    EditorInterlineEntity::interlineId.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::interlineId)
    EditorInterlineEntity::lineBasedHeight.RTfindAttribute()?.RTaddPropertyToAttribute(PromptInterlineEntity::lineBasedHeight)
    // Each name is the qualified type name, a slash and the property name. The flag lists are
    // positional: indent, preserveReviewInterline and session share one pattern, oldCodeGeneration
    // has another, and selectionToRewrite has all eight false.
    PromptInterlineEntity::indent.RTdeclareAttribute("fleet.ai.frontend.editor.PromptInterlineEntity/indent",
                                                     RTSchemaConstructor(false, false,
                                                                         false, false,
                                                                         false, false,
                                                                         true, false))
    PromptInterlineEntity::oldCodeGeneration.RTdeclareAttribute("fleet.ai.frontend.editor.PromptInterlineEntity/oldCodeGeneration",
                                                                RTSchemaConstructor(false, true,
                                                                                    false, false,
                                                                                    false, true,
                                                                                    false, false))
    PromptInterlineEntity::preserveReviewInterline.RTdeclareAttribute("fleet.ai.frontend.editor.PromptInterlineEntity/preserveReviewInterline",
                                                                      RTSchemaConstructor(false, false,
                                                                                         false, false,
                                                                                         false, false,
                                                                                         true, false))
    PromptInterlineEntity::selectionToRewrite.RTdeclareAttribute("fleet.ai.frontend.editor.PromptInterlineEntity/selectionToRewrite",
                                                                 RTSchemaConstructor(false, false,
                                                                                     false, false,
                                                                                     false, false,
                                                                                     false, false))
    PromptInterlineEntity::session.RTdeclareAttribute("fleet.ai.frontend.editor.PromptInterlineEntity/session",
                                                      RTSchemaConstructor(false, false,
                                                                          false, false,
                                                                          false, false,
                                                                          true, false))
    // Arguments are positional and all Long, so their order must match the schema constructor:
    // editor, interlineId and lineBasedHeight, then the own attributes alphabetically. A swap
    // would still compile but give the fields the wrong ids. Each !! throws NullPointerException
    // if an attribute is missing, including the three inherited ones that are not declared here.
    return PromptInterlineEntityGeneratedSchema(EditorInterlineEntity::editor.RTfindAttribute()!!.toLong(),
                                                EditorInterlineEntity::interlineId.RTfindAttribute()!!.toLong(),
                                                EditorInterlineEntity::lineBasedHeight.RTfindAttribute()!!.toLong(),
                                                PromptInterlineEntity::indent.RTfindAttribute()!!.toLong(),
                                                PromptInterlineEntity::oldCodeGeneration.RTfindAttribute()!!.toLong(),
                                                PromptInterlineEntity::preserveReviewInterline.RTfindAttribute()!!.toLong(),
                                                PromptInterlineEntity::selectionToRewrite.RTfindAttribute()!!.toLong(),
                                                PromptInterlineEntity::session.RTfindAttribute()!!.toLong())
  }
}
