/*
 * Adapts a global workspace provider that works in host-qualified file addresses to a single host,
 * so callers deal only in bare protocol paths. Root lookup wraps the path with the host and
 * unwraps the answer. FileSearch joins the query segments with the first root's separator and runs
 * the workspace file lookup. It then keeps only this host's hits and maps them to files, parent
 * directories or both, without duplicates.
 */
package fleet.ai.frontend.providers

import ai.grazie.code.insight.model.WorkspaceProvider
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.api.ProtocolPath
import fleet.frontend.ui.gotoPanel.getWorkspaceFiles
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class FleetLocalWorkspaceProvider(val host: HostId) : WorkspaceProvider<ProtocolPath> {
    override suspend fun findWorkspaceRoot(path: ProtocolPath): ProtocolPath? =
        FleetGlobalWorkspaceProvider.findWorkspaceRoot(FileAddress(host, path))?.path

    override suspend fun workspaceRoots(): Flow<ProtocolPath> =
        FleetGlobalWorkspaceProvider.workspaceRoots().map { it.path }

    class FileSearch(
        val host: HostId,
    ) : WorkspaceProvider.FileSearch<ProtocolPath> {
        override suspend fun searchFiles(pathQuery: List<String>, type: WorkspaceProvider.FileSearch.Type, limit: Int): Flow<ProtocolPath> = flow {
            // first() throws if no workspace root is emitted; the root is used only to pick the
            // path separator.
            val workspaceRoot = FleetLocalWorkspaceProvider(host).workspaceRoots().first()

            val separator = workspaceRoot.root.separator().toString()
            val query = pathQuery.joinToString(separator)
            // A trailing separator makes the lookup return entries inside directories
            val files = when (type) {
                WorkspaceProvider.FileSearch.Type.Files -> getWorkspaceFiles(query, limit)
                // Directories are found through their contents: for pathQuery [src, main] and
                // separator /, the query becomes src/main/ and each hit is later replaced by its
                // parent, src/main.
                WorkspaceProvider.FileSearch.Type.Directories -> getWorkspaceFiles(query + separator, limit)
                // Each of the two lookups takes the full limit, so up to twice limit entries can
                // come back before deduplication.
                WorkspaceProvider.FileSearch.Type.FilesAndDirectories -> getWorkspaceFiles(query, limit) + getWorkspaceFiles(query + separator, limit)
            }
            val paths = files.asSequence()
                .mapNotNull { it.fileAddress }
                .filter { it.hostId == host }
                .map { it.path }
                .flatMap { path ->
                    when (type) {
                        WorkspaceProvider.FileSearch.Type.Files -> listOf(path)
                        WorkspaceProvider.FileSearch.Type.Directories -> listOfNotNull(path.parent())
                        WorkspaceProvider.FileSearch.Type.FilesAndDirectories ->
                            listOfNotNull(path, path.parent())
                    }
                }.distinct().toList()
            emitAll(paths.asFlow())
        }
    }
}
