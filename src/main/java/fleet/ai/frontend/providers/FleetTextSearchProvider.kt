/*
 * Text search over Fleet hosts comes in a plain and a regex variant that differ only in how the
 * TextSearchQuery is built. Searching within a path runs a find session on the host's file system
 * daemon. That session turns added matches into TextMatch values keyed by address, which the
 * providers then reduce to bare paths. Searching everywhere goes through findEverywhere and drops
 * items whose file descriptor yields no address.
 */
package fleet.ai.frontend.providers

import ai.grazie.code.files.model.TextMatch
import ai.grazie.code.files.model.TextSearchProvider
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.api.ProtocolPath
import fleet.api.TextSearchItem
import fleet.api.findText
import fleet.common.topology.Fsdaemon
import fleet.common.util.getFileAddress
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.places.FindInPathItem
import fleet.frontend.ui.gotoPanel.findEverywhere
import fleet.frontend.ui.gotoPanel.makeTextSearchOpts
import fleet.kernel.waitForNotNull
import kotlinx.coroutines.flow.*


object FleetTextSearchProvider {
    class Plain(val host: HostId) : TextSearchProvider.Plain<ProtocolPath> {
        override suspend fun searchIn(
            path: ProtocolPath,
            query: String,
            recursive: Boolean
        ): Flow<TextMatch<ProtocolPath>> {
            return FileAddress(host, path).searchIn(TextSearchQuery(query), recursive).map {
                TextMatch(it.path.path, it.lineNumber, it.start, it.end)
            }
        }

        override suspend fun searchEverywhere(query: String): Flow<TextMatch<ProtocolPath>> {
            return findEverywhere(TextSearchQuery(query)).mapNotNull {
                it.toTextMatch()
            }
        }
    }

    class Regex(val host: HostId) : TextSearchProvider.Regex<ProtocolPath> {
        override suspend fun searchIn(
            path: ProtocolPath,
            regex: kotlin.text.Regex,
            recursive: Boolean
        ): Flow<TextMatch<ProtocolPath>> {
            // Only the pattern string is forwarded, with regex = true, so the Regex object itself
            // never does any matching.
            val query = TextSearchQuery(regex.pattern, regex = true)
            return FileAddress(host, path).searchIn(query, recursive).map {
                TextMatch(it.path.path, it.lineNumber, it.start, it.end)
            }
        }

        override suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<ProtocolPath>> {
            return findEverywhere(TextSearchQuery(regex.pattern, regex = true)).mapNotNull {
                it.toTextMatch()
            }
        }
    }

    private suspend fun FileAddress.searchIn(
        query: TextSearchQuery,
        recursive: Boolean
    ): Flow<TextMatch<FileAddress>> {
        // The daemon is looked up for this address's host; the session is rooted at path and
        // capped by the query's own limit.
        val fsd = waitForNotNull { Fsdaemon.lookup(hostId) }
        val session = fsd.find.findText(
            root = path,
            text = query.text,
            opts = query.makeTextSearchOpts(
                root = path,
            ),
            limit = query.limit,
        )
        // Results arrive until the search-complete marker; only added matches are forwarded.
        return session.results.consumeAsFlow().takeWhile {
            // consumeAsFlow means the returned flow can be collected only once; this address's
            // hostId is reattached to each match path.
            it !is TextSearchItem.SearchComplete
        }.filterIsInstance<TextSearchItem.Add>().mapNotNull {
            FileAddress(hostId, it.textMatch.path).let { newAddress ->
                TextMatch(newAddress, it.textMatch.lineNumber.toInt(), it.textMatch.start, it.textMatch.end)
            }
        }
    }
}


/**
 * Returns null when the match's file descriptor yields no address, so mapNotNull callers drop it.
 * The address's host is not checked, and the line number and in-line offsets are copied as they
 * are.
 */
private fun FindInPathItem<*>.toTextMatch(): TextMatch<ProtocolPath>? {
  val fileDescriptor = match.fileDescriptor
  val address = getFileAddress(fileDescriptor)
  val path = address?.path ?: return null
  return TextMatch(path, match.lineNumber.toInt(), match.lineMatchStart, match.lineMatchEnd)
}
