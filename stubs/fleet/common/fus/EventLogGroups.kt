// Stand-in for the host platform's usage statistics (fleet.common.fus): keeps the event groups a plug-in registers.
package fleet.common.fus

import fleet.dock.connectors.fus.FusApiKind
import fleet.kernel.plugins.ContributionScope
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KProperty0

object HostEventLogGroups {
  val registered: MutableList<Pair<Any?, FusApiKind>> = CopyOnWriteArrayList()
}

fun ContributionScope.eventLogGroup(group: KProperty0<*>, kind: FusApiKind) {
  HostEventLogGroups.registered += group.get() to kind
}

/** A group of usage events, named by [id]. */
data class EventLogGroup(val id: String, val version: Int)

/** One usage event of a group, with its data. */
data class EventLogEvent(val group: EventLogGroup, val eventId: String, val data: Map<String, Any?> = emptyMap())
