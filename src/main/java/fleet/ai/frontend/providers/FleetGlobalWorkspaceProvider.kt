package fleet.ai.frontend.providers

import fleet.api.FileAddress
import fleet.common.fs.SharedWorkspaceRootEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * The workspace roots that are open, on every host.
 */
object FleetGlobalWorkspaceProvider {
  fun findWorkspaceRoot(address: FileAddress): FileAddress? =
    SharedWorkspaceRootEntity.all().map { it.dirAddress }.firstOrNull { root ->
      root.hostId == address.hostId && root.path.root == address.path.root &&
      address.path.components.take(root.path.components.size) == root.path.components
    }

  fun workspaceRoots(): Flow<FileAddress> = SharedWorkspaceRootEntity.all().map { it.dirAddress }.asFlow()
}
