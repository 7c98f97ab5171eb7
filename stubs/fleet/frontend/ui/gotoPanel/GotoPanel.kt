// Stand-in for the host platform's go-to panel (fleet.frontend.ui.gotoPanel): files of the workspace found by path, a text search through all of them, and lists the user picks from (the host answers which).
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.api.FileDescriptor
import fleet.api.LocalTextSearch
import fleet.api.ProtocolPath
import fleet.api.TextSearchOpts
import fleet.common.fs.RelativePath
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.places.FindInPathItem
import fleet.frontend.places.FindInPathMatch
import fleet.frontend.places.FindInPathPresentation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

sealed class GotoFileItem {
  data class FileItem(val fileAddress: FileAddress?, val fileName: String, val relativePath: RelativePath?) : GotoFileItem()
}

private fun workspaceFiles(): Sequence<Pair<SharedWorkspaceRootEntity, java.io.File>> =
  SharedWorkspaceRootEntity.all().asSequence().flatMap { root ->
    LocalTextSearch.textFiles(root.dirAddress.path.toFile()).map { root to it }
  }

/** The files of the workspace whose path below their root (with the root's name, "/"-separated) contains [query], ignoring case. */
fun getWorkspaceFiles(query: String, limit: Int): List<GotoFileItem.FileItem> {
  val needle = query.replace('\\', '/').lowercase()
  return workspaceFiles().mapNotNull { (root, file) ->
    val rootDir = root.dirAddress.path.toFile()
    val components = file.relativeTo(rootDir).invariantSeparatorsPath.split('/')
    val relative = RelativePath(rootDir.name, components)
    if (needle !in relative.joinToString(true).lowercase()) return@mapNotNull null
    GotoFileItem.FileItem(FileAddress(root.dirAddress.hostId, ProtocolPath.of(file)), file.name, relative)
  }.take(limit).toList()
}

fun TextSearchQuery.makeTextSearchOpts(root: ProtocolPath? = null): TextSearchOpts =
  TextSearchOpts(caseSensitive = caseSensitive, regex = regex, maxResultsPerFile = maxResultsPerFile, pathMatchOnly = pathMatchOnly)

/** Searches the files of every workspace root for [params]. */
fun findEverywhere(params: TextSearchQuery): Flow<FindInPathItem<TextSearchQuery>> {
  val roots = SharedWorkspaceRootEntity.all()
  return findIn(roots, params)
}

private fun findIn(roots: List<SharedWorkspaceRootEntity>, params: TextSearchQuery) = flow {
  var left = params.limit
  for (root in roots) {
    if (left <= 0) break
    val rootDir = root.dirAddress.path.toFile()
    for (hit in LocalTextSearch.search(rootDir, params.text, params.makeTextSearchOpts(root.dirAddress.path), left)) {
      val file = hit.path.toFile()
      val folder = file.parentFile.relativeTo(rootDir).invariantSeparatorsPath
      val match = FindInPathMatch(FileDescriptor.Address(FileAddress(root.dirAddress.hostId, hit.path)), hit.lineNumber,
                                  hit.lineStartOffset, hit.start, hit.end, hit.linePreview)
      emit(FindInPathItem(match, FindInPathPresentation(listOf(rootDir.name, folder).filter { it.isNotEmpty() }.joinToString("/"), file.name), params))
      left--
    }
  }
}.flowOn(Dispatchers.IO)

/** A search by meaning that a plug-in adds to the go-to panel. */
interface EmbeddingSearchApi {
  suspend fun search(query: String, limit: Int): List<FileAddress>
}

interface EmbeddingSearchExtensionEntity : LegacyEntity {
  var searchApi: EmbeddingSearchApi
}

/** The host's answer to each list the go-to panel shows: the index of the item the user picks, or null when the panel is closed. */
object HostGotoPanels {
  var onShow: suspend (title: String, items: List<String>) -> Int? = { _, _ -> null }
}

/** Shows [items], each by its [presentation], in the go-to panel titled [title]; gives the one the user picks, or null. */
suspend fun <T> showGotoPanel(title: String, items: List<T>, presentation: (T) -> String): T? =
  HostGotoPanels.onShow(title, items.map(presentation))?.let { items.getOrNull(it) }
