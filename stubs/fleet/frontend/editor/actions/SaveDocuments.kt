// Stand-in for the host platform's save action (fleet.frontend.editor.actions): writes a document to a file on the local disk, in a folder asked for in the folder dialog when none is given.
package fleet.frontend.editor.actions

import fleet.api.FileAddress
import fleet.api.child
import fleet.api.createFile
import fleet.common.document.DocumentEntity
import fleet.common.fs.fsService
import fleet.frontend.fsd.showSelectFolderDialog
import fleet.frontend.layout.ConfirmDialogCommand

/**
 * Saves [document] as [name] in the folder [address]; with no folder it asks for one in the host's folder dialog.
 * False when no folder is chosen or the write fails.
 */
suspend fun saveDocument(name: String, address: FileAddress?, document: DocumentEntity): Boolean {
  var folder = address
  if (folder == null) showSelectFolderDialog(null) { chosen, _ -> folder = chosen; ConfirmDialogCommand.CLOSE }
  val target = folder?.child(name) ?: return false
  val fs = fsService(target) ?: return false
  return fs.createFile(target.path, document.text.charSequence().toString().toByteArray()) is fleet.api.RpcResult.Success
}
