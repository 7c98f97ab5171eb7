// Stand-in for the host platform's addressing (fleet.common): the address of a path on a file service's host.
package fleet.common

import fleet.api.FileAddress
import fleet.api.ProtocolPath

/** [path] (absolute) on the host of [fsService]. */
fun fileAddress(fsService: FsService, path: String): Result<FileAddress> = runCatching {
  FileAddress(fsService.hostId, ProtocolPath.ofOrNull(path) ?: error("Not an absolute path: '$path'"))
}
