// Stand-in for the host platform's topology (fleet.common.topology): the file daemon of a host, here only the local one.
package fleet.common.topology

import fleet.api.FindApi
import fleet.api.HostId
import fleet.api.LocalFindApi

class Fsdaemon private constructor(val hostId: HostId, val find: FindApi) {
  companion object {
    private val local = Fsdaemon(HostId.local, LocalFindApi)

    fun lookup(hostId: HostId): Fsdaemon? = if (hostId == HostId.local) local else null
  }
}
