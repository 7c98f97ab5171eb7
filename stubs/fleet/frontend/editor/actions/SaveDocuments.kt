// Stand-in for the host platform's save action (fleet.frontend.editor.actions): writes a document to a file on the local disk.
package fleet.frontend.editor.actions

import fleet.api.FileAddress
import fleet.api.child
import fleet.api.createFile
import fleet.common.document.DocumentEntity
import fleet.common.fs.fsService

/** Saves [document] as [name] in the folder [address]; false when there is no folder or the write fails. */
suspend fun saveDocument(name: String, address: FileAddress?, document: DocumentEntity): Boolean {
  val target = address?.child(name) ?: return false
  val fs = fsService(target) ?: return false
  return fs.createFile(target.path, document.text.charSequence().toString().toByteArray()) is fleet.api.RpcResult.Success
}
