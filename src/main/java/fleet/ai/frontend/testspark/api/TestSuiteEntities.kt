/*
 * Declares two durable entity types, one for a unit-test generation chat's suite and one for the
 * document that shows it, plus a completion check on generation state. The document entity refers
 * to its suite by UID rather than by an entity reference, while its reference to the document
 * cascades on delete.
 */
package fleet.ai.frontend.testspark.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.get
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.document.DocumentEntity
import fleet.kernel.Durable
import fleet.util.UID

/** The test suite a unit-test generation chat works on: its code now and before the last answer, its file. */
data class TestSuiteEntity(override val eid: EID) : Entity {
  /**
   * Read from the Durable id attribute, so it is the stable id that other entities such as
   * TestSuiteDocumentEntity use to refer to this suite.
   */
  val uid: UID get() = this[Durable.id]
  val aiChatId: UID by aiChatIdAttr
  var snippet: String by snippetAttr
  /**
   * Both properties are mutable, so the suite's code and its code before the last answer are
   * updated independently.
   */
  var previousMessageSnippet: String by Companion.previousMessageSnippet
  val filename: String by filenameAttr
  val languageId: LanguageId? by languageIdAttr
  val mediaType: MediaType? by mediaTypeAttr
  var testDirectory: String? by testDirectoryAttr

  /**
   * The Durable mixin gives each suite a UID even though all of its own attributes are transient.
   */
  companion object : EntityType<TestSuiteEntity>(TestSuiteEntity::class, ::TestSuiteEntity, Durable) {
    val aiChatIdAttr = requiredTransient<UID>("aiChatId")
    val snippetAttr = requiredTransient<String>("snippet")
    /**
     * This attribute lacks the Attr suffix, which is why the property above has to reach it
     * through Companion.
     */
    val previousMessageSnippet = requiredTransient<String>("previousMessageSnippet")
    val filenameAttr = requiredTransient<String>("filename")
    /**
     * Optional attributes read as null when unset, unlike the required ones above.
     */
    val languageIdAttr = optionalTransient<LanguageId>("languageId")
    val mediaTypeAttr = optionalTransient<MediaType>("mediaType")
    val testDirectoryAttr = optionalTransient<String>("testDirectory")
  }
}

/** The document that shows a test suite. */
data class TestSuiteDocumentEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val testSuiteEntityId: UID by testSuiteEntityIdAttr

  companion object : EntityType<TestSuiteDocumentEntity>(TestSuiteDocumentEntity::class, ::TestSuiteDocumentEntity, Durable) {
    /**
     * CASCADE_DELETE ties this entity's lifetime to the referenced document.
     */
    val documentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
    val testSuiteEntityIdAttr = requiredTransient<UID>("testSuiteEntityId")
  }
}

/** The answer has been streamed to its end, well or not. */
fun TestGenerationState.isGenerationCompleted(): Boolean = completed || error != null
