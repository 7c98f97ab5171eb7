// Stand-in for the host platform's documents (fleet.common.document): a document holds an andel Text, a file's document is read from the local disk.
package fleet.common.document

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.readFile
import fleet.api.workspace.document.LanguageId
import fleet.common.DocumentService
import fleet.common.fs.fsService
import fleet.frontend.lang.initSyntax
import fleet.kernel.change

data class DocumentEntity(override val eid: EID) : Entity {
  val text: Text by TextAttr

  companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity) {
    val TextAttr = requiredTransient<Text>("text")
  }
}

/** Ties a document to the file it was read from. */
interface DocumentFileEntity : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var fileAddress: FileAddress
}

/** The language a document is read in, set by initSyntax. */
data class DocumentCodeProfileEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by DocumentAttr
  val languageId: LanguageId? by LanguageAttr

  companion object : EntityType<DocumentCodeProfileEntity>(DocumentCodeProfileEntity::class, ::DocumentCodeProfileEntity) {
    val DocumentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE_BY, RefFlags.UNIQUE)
    val LanguageAttr = optionalTransient<LanguageId>("languageId")
  }
}

/** An editor on a document, with its carets. */
data class EditorEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by DocumentAttr
  val carets: List<Caret> by CaretsAttr

  companion object : EntityType<EditorEntity>(EditorEntity::class, ::EditorEntity) {
    val DocumentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE_BY)
    val CaretsAttr = requiredTransient<List<Caret>>("carets")
  }
}

/** The part of a document an editor shows. */
interface EditorVisibleTextRange : LegacyEntity {
  @CascadeDeleteBy
  var editor: EditorEntity
  @CascadeDeleteBy
  var document: DocumentEntity
  var visibleTextRange: TextRange
}

/** Keeps a document open while it is held. */
class DocumentRetainer(changeScope: ChangeScope, val document: DocumentEntity)

val DocumentEntity.documentFileEntity: DocumentFileEntity? get() = lookupOne(DocumentFileEntity::document, this)

@JvmName("documentFileEntityOf")
fun DocumentEntity.getDocumentFileEntity(): DocumentFileEntity? = documentFileEntity

fun DocumentEntity.getLocationFileAddress(): FileAddress? = documentFileEntity?.fileAddress

val DocumentEntity.languageId: LanguageId? get() = entity(DocumentCodeProfileEntity.DocumentAttr, this)?.languageId

fun ChangeScope.newDocument(text: String): DocumentEntity = new(DocumentEntity) { it[DocumentEntity.TextAttr] = Text(text) }

/** Replaces the document's text with [newText]: the edits applied. */
fun ChangeScope.setDocumentText(document: DocumentEntity, newText: Text) {
  update(document) { it[DocumentEntity.TextAttr] = newText }
}

fun ChangeScope.newEditor(document: DocumentEntity, caretOffset: Long = 0): EditorEntity = new(EditorEntity) {
  it[EditorEntity.DocumentAttr] = document
  it[EditorEntity.CaretsAttr] = listOf(Caret(CaretPosition(caretOffset)))
}

/** The open document of [fileAddress], read from its file the first time; a missing or unreadable file fails as its read does. */
suspend fun openFileDocument(fileAddress: FileAddress): DocumentEntity? {
  lookupOne(DocumentFileEntity::fileAddress, fileAddress)?.let { return it.document }
  val bytes = fileAddress.fsService()?.readFile(fileAddress.path)?.getOrThrow() ?: return null
  return change {
    lookupOne(DocumentFileEntity::fileAddress, fileAddress)?.document ?: run {
      val document = newDocument(String(bytes, Charsets.UTF_8))
      new(DocumentFileEntity::class) {
        this.document = document
        this.fileAddress = fileAddress
      }
      initSyntax(document)
      document
    }
  }
}

suspend fun <T> openTextDocument(documentService: DocumentService, fileDescriptor: FileAddress, body: suspend (DocumentEntity) -> T): T? {
  val document = openFileDocument(fileDescriptor) ?: return null
  return body(document)
}
