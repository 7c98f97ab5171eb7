/*
 * Presents a workspace symbol as an AI attachment, keyed by its location. Its content is cut from
 * the file's text. The range comes from the syntax-tree node found at the symbol's navigation
 * start, or else from the raw navigation range.
 */
package fleet.ai.frontend

import fleet.ai.frontend.api.SyntaxTreeNode
import fleet.ai.frontend.api.getSyntaxTreeContext
import fleet.ai.frontend.functions.findNode
import fleet.api.FileAddress
import fleet.api.Location
import fleet.api.navigationRangeOptional
import fleet.common.document.DocumentEntity
import fleet.frontend.icons.icon
import fleet.protocol.code.symbols.WorkspaceSymbol
import noria.model.ThemeKey

class SymbolAttachment(private val symbol: WorkspaceSymbol,
                       private val document: DocumentEntity,
                       val address: FileAddress?) : AiAttachment {
  override val iconKey: ThemeKey<String>? = symbol.icon.icon()
  override val key: Location = symbol.location

  override val presentableName: String =
    symbol.presentableText ?: symbol.name

  override val addressText: String? =
    address?.path?.components?.joinToString("/")

  override fun name(): String =
    symbol.name

  override suspend fun content(): String? {
    // A null address gives a placeholder name for the syntax-tree lookup.
    val fileName = address?.name ?: "<temp document>"
    val psiTree: SyntaxTreeNode? = getSyntaxTreeContext(document, fileName)
    val fileText = getTextOfFile(address)
    // Without a navigation range, no content is returned.
    val (start, end) = symbol.location.navigationRangeOptional() ?: return null

    // The predicate accepts every node, so whatever findNode returns at start sets the substring
    // bounds.
    val offsets = psiTree?.findNode(start) { true }
    offsets?.let { return fileText?.substring(offsets.startOffset.toInt(), offsets.endOffset.toInt()) }
    // This is the fallback when there is no tree or no node is found.
    return fileText?.substring(start.toInt(), end.toInt())
  }
}
