// Stand-in for the host platform's file dialogs and file icons (fleet.frontend.fsd): the folder or file the user picks is what the host answers (none: the dialog is cancelled); the dialogs asked are kept so the host can print them.
package fleet.frontend.fsd

import fleet.api.FileAddress
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.WindowEntity
import fleet.frontend.util.ValidationError
import noria.model.ThemeKey
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/** The folders the host answers select-folder dialogs with, in turn, and the validation errors they got. */
object HostFolderDialogs {
  val answers: ConcurrentLinkedQueue<FileAddress> = ConcurrentLinkedQueue()
  val errors: MutableList<ValidationError> = CopyOnWriteArrayList()
  var asked: Int = 0
}

/** Asks for a folder until [validation] accepts one (CLOSE) or the host has no more answers. */
suspend fun showSelectFolderDialog(
  window: WindowEntity?,
  validation: suspend (FileAddress, suspend (ValidationError) -> Unit) -> ConfirmDialogCommand,
) {
  HostFolderDialogs.asked++
  while (true) {
    val folder = HostFolderDialogs.answers.poll() ?: return
    if (validation(folder) { HostFolderDialogs.errors.add(it) } == ConfirmDialogCommand.CLOSE) return
  }
}

/** Asks for a file as [showSelectFolderDialog] asks for a folder. */
suspend fun showSelectFileDialog(
  window: WindowEntity?,
  validation: suspend (FileAddress, suspend (ValidationError) -> Unit) -> ConfirmDialogCommand,
) = showSelectFolderDialog(window, validation)

/** The icon of a file, by its extension. */
fun fileIcon(fileAddress: FileAddress?): ThemeKey<String>? = fileAddress?.let { fileIcon(it.name, null) }

fun fileIcon(fileName: String, mediaType: Any?): ThemeKey<String> =
  fileName.substringAfterLast('.', "file").let { ThemeKey("file.$it", "file.$it") }
