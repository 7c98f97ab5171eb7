// Stand-in for the LLM service client's workspace model (ai.grazie.code.insight.model): the workspace roots and a file search in them.
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

interface WorkspaceProvider<P> {
  suspend fun findWorkspaceRoot(path: P): P?
  suspend fun workspaceRoots(): Flow<P>

  interface FileSearch<P> {
    enum class Type { Files, Directories, FilesAndDirectories }

    suspend fun searchFiles(pathQuery: List<String>, type: Type, limit: Int): Flow<P>
  }
}
