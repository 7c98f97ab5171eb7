// Stand-in for the host platform's file-service lookup (fleet.frontend.fsd): the local host's file service.
package fleet.frontend.fsd

import fleet.api.HostId
import fleet.common.FsService
import com.jetbrains.rhizomedb.entity

fun getLocalFsServiceOrNull(): FsService? = entity(FsService.HostAttr, HostId.local)
