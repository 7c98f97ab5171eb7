/*
 * A nullable lookup of the file system service for a workspace root's directory address, passed to
 * `waitForNotNull` in `saveTestSuite`.
 */
package fleet.ai.frontend.testspark.api

import fleet.common.FsService
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.fs.fsService

internal class WorkspaceFsServiceLookup(private val root: SharedWorkspaceRootEntity) : () -> FsService? {
  override fun invoke(): FsService? {
    return fsService(root.dirAddress)
  }
}
