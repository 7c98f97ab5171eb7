// Stand-in for the host platform's navigation (fleet.frontend.navigation): opens the document of a file.
package fleet.frontend.navigation

import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.openFileDocument

/** Runs [body] on the open document of [fileAddress]; a missing or unreadable file fails as its read does. */
suspend fun <T> openTextDocument(fileAddress: FileAddress, body: suspend (DocumentEntity) -> T): T? {
  val document = openFileDocument(fileAddress) ?: return null
  return body(document)
}
