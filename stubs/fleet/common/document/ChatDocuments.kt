// Stand-in for the host platform's documents (fleet.common.document): the language, media type and location of a document, and scratch documents.
package fleet.common.document

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType

fun DocumentEntity.getLanguageId(): LanguageId? = languageId

@JvmName("languageIdOf")
fun getLanguageId(document: DocumentEntity): LanguageId? = document.languageId

/** The media type of the document's language ("text/kotlin"), or null. */
fun DocumentEntity.getMediaType(): MediaType? = languageId?.let { MediaType("text/${it.name}") }

val DocumentEntity.locationFileAddress: FileAddress? get() = getLocationFileAddress()

fun DocumentEntity.location(): DocumentLocation = DocumentLocation(getLocationFileAddress(), getLocationFileAddress() != null)

/** A document that is not a file yet, with the name it would be saved as. */
data class ScratchDocumentEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by DocumentAttr
  val fileName: String by FileNameAttr

  companion object : EntityType<ScratchDocumentEntity>(ScratchDocumentEntity::class, ::ScratchDocumentEntity) {
    val DocumentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
    val FileNameAttr = requiredTransient<String>("fileName")
  }
}

/** A scratch document named [fileName] holding [text], in [codeLanguage] when given. */
fun ChangeScope.createScratch(text: String, fileName: String, mediaType: MediaType? = null, codeLanguage: LanguageId? = null): ScratchDocumentEntity {
  val document = newDocument(text)
  if (codeLanguage != null) new(DocumentCodeProfileEntity) {
    it[DocumentCodeProfileEntity.DocumentAttr] = document
    it[DocumentCodeProfileEntity.LanguageAttr] = codeLanguage
  }
  return new(ScratchDocumentEntity) {
    it[ScratchDocumentEntity.DocumentAttr] = document
    it[ScratchDocumentEntity.FileNameAttr] = fileName
  }
}
