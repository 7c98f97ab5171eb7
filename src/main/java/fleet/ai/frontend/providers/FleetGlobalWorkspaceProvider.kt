/*
 * Reads workspace roots from SharedWorkspaceRootEntity: either all of them as a flow of directory
 * addresses, or the root that holds a given address.
 */
package fleet.ai.frontend.providers

import fleet.api.FileAddress
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.fs.findWorkspaceRootEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * The workspace roots that are open, on every host.
 */
object FleetGlobalWorkspaceProvider {
  /**
   * Null when no root entity is found for the address.
   */
  fun findWorkspaceRoot(address: FileAddress): FileAddress? = findWorkspaceRootEntity(address)?.dirAddress

  fun workspaceRoots(): Flow<FileAddress> = SharedWorkspaceRootEntity.all().map { it.dirAddress }.asFlow()
}
