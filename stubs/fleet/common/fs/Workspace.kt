// Stand-in for the host platform's workspace and file helpers (fleet.common.fs): workspace roots are folders of the local disk; the file service of an address.
package fleet.common.fs

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.entity
import fleet.api.FileAddress
import fleet.common.FsService
import fleet.common.document.DocumentEntity
import fleet.common.document.getLocationFileAddress
import fleet.frontend.layout.ensureWindow
import fleet.kernel.change
import java.io.File

/** A folder opened as (a root of) the workspace. */
data class SharedWorkspaceRootEntity(override val eid: EID) : Entity {
  val dirAddress: FileAddress by DirAddressAttr

  companion object : EntityType<SharedWorkspaceRootEntity>(SharedWorkspaceRootEntity::class, ::SharedWorkspaceRootEntity) {
    val DirAddressAttr = requiredTransient<FileAddress>("dirAddress", Indexing.UNIQUE)
  }
}

/**
 * Opens the local folder [dir] as a workspace root: the host's window, the local file service and the root entity.
 * This is what the host does when it opens a folder.
 */
suspend fun openLocalWorkspace(dir: File): SharedWorkspaceRootEntity {
  val address = FileAddress.local(dir.canonicalFile)
  return change {
    ensureWindow()
    if (entity(FsService.HostAttr, address.hostId) == null) {
      new(FsService) { it[FsService.HostAttr] = address.hostId }
    }
    entity(SharedWorkspaceRootEntity.DirAddressAttr, address)
    ?: new(SharedWorkspaceRootEntity) { it[SharedWorkspaceRootEntity.DirAddressAttr] = address }
  }
}

fun fsService(address: FileAddress): FsService? = entity(FsService.HostAttr, address.hostId)

@JvmName("fsServiceOf")
fun FileAddress.fsService(): FsService? = fsService(this)

/** The workspace root that holds [address], the innermost one when roots nest. */
fun findWorkspaceRootEntity(address: FileAddress): SharedWorkspaceRootEntity? =
  SharedWorkspaceRootEntity.all()
    .filter { root -> root.dirAddress.hostId == address.hostId && address.path.components.take(root.dirAddress.path.components.size) == root.dirAddress.path.components && address.path.root == root.dirAddress.path.root }
    .maxByOrNull { it.dirAddress.path.components.size }

fun findWorkspaceRootEntity(document: DocumentEntity): SharedWorkspaceRootEntity? =
  document.getLocationFileAddress()?.let { findWorkspaceRootEntity(it) }

@JvmName("workspaceRootOf")
fun DocumentEntity.findWorkspaceRootEntity(): SharedWorkspaceRootEntity? = findWorkspaceRootEntity(this)

/** A path below a workspace root, with the root folder's name. */
data class RelativePath(val rootName: String, val components: List<String>) {
  fun joinToString(withRootName: Boolean): String =
    (if (withRootName) listOf(rootName) + components else components).joinToString("/")
}

/** [address] relative to its workspace root, or null when it is in none. */
fun relativePath(address: FileAddress, inWorkspace: Boolean = true): RelativePath? {
  val root = findWorkspaceRootEntity(address) ?: return null
  return RelativePath(root.dirAddress.path.name, address.path.components.drop(root.dirAddress.path.components.size))
}
