// Stand-in for the host platform's entity store (com.jetbrains.rhizomedb): entity, annotations and indexing kinds.
package com.jetbrains.rhizomedb

/** Entity id: a plain number, unique in the one in-memory store. */
typealias EID = Int

/**
 * An entity: a handle on a row of the in-memory store. Two styles are served:
 *
 * New style (preferred for host stand-ins): a data class over [eid] whose companion is its [EntityType];
 * properties delegate to the type's attributes.
 * ```
 * data class DocumentEntity(override val eid: EID) : Entity {
 *   val text: String by TextAttr
 *   companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity) {
 *     val TextAttr = requiredValue("text", String.serializer())
 *     val OwnerAttr = optionalRef<EditorEntity>("owner", RefFlags.CASCADE_DELETE_BY)
 *   }
 * }
 * change { new(DocumentEntity) { it[DocumentEntity.TextAttr] = "..." } }
 * ```
 * Legacy style: `interface X : LegacyEntity { var a: T }`. Its values are held per attribute, named
 * "<qualified interface>/<property>": through the generated Impl (RTget/RTset) when the interface has a
 * `XGeneratedRegistrar`, otherwise through a dynamic proxy. Create with `new(X::class) { a = ... }`.
 * `@CascadeDeleteBy` on a reference property deletes the entity with its target, `@CascadeDelete`
 * deletes the target with the entity.
 */
interface Entity {
  val eid: EID
}

/** Interface-style entity (see [Entity]). */
interface LegacyEntity : Entity

/** An entity told when it is deleted: its callback runs in the deleting transaction. */
interface RetractableEntity : Entity {
  fun interface Callback {
    fun ChangeScope.afterRetract()
  }

  fun onRetract(): Callback = Callback { }
}

/** On a reference property: deleting this entity deletes the referenced one. */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class CascadeDelete

/** On a reference property: deleting the referenced entity deletes this one. */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class CascadeDeleteBy

/** On a property: the attribute is indexed (all lookups work anyway). */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class Indexed

/** Schema version of an entity class (kept only as information). */
@Target(AnnotationTarget.CLASS)
annotation class Version(val version: String)

enum class Indexing { NOT_INDEXED, INDEXED, UNIQUE }

/** Reference flags for [Attributes.requiredRef] and friends. */
enum class RefFlags { CASCADE_DELETE, CASCADE_DELETE_BY, UNIQUE }

class EntityDoesNotExistException(message: String) : RuntimeException(message)
