/*
 * Wraps a goto-panel file item as an AI attachment. When the item has a file address, that address
 * is its identity key and the source of its name and text.
 */
package fleet.ai.frontend

import fleet.common.fs.relativePath
import fleet.frontend.ui.gotoPanel.GotoFileItem
import noria.model.ThemeKey

class FileAttachment(val fileItem: GotoFileItem.FileItem,
                     override val iconKey: ThemeKey<String>?,
                     override val presentableName: String) : AiAttachment {
  override val addressText: String? = fileItem.relativePath?.joinToString(true)
  override val key: Any get() = fileItem.fileAddress ?: fileItem

  override fun name(): String {
    // Without an address, or when no relative path resolves, the name falls back to the bare file
    // name.
    val file = fileItem.fileAddress?.let { relativePath(it, true)?.joinToString(true) }
    return if (file != null) "file $file" else "file ${fileItem.fileName}"
  }

  override suspend fun content(): String? =
    getTextOfFile(fileItem.fileAddress)
}
