package fleet.ai.frontend.api.internal

import fleet.common.fus.EventLogEvent
import fleet.common.fus.EventLogGroup
import fleet.common.fus.eventLogGroup
import fleet.dock.connectors.fus.FusApiKind
import fleet.kernel.plugins.ContributionScope

/**
 * Registers both AI event log groups, each under the FusApiKind.Main API kind.
 */
fun ContributionScope.registerFileTypesReporting() {
  eventLogGroup(AiReports::AiEventGroup, FusApiKind.Main)
  eventLogGroup(AiReports::AiFeaturesEventGroup, FusApiKind.Main)
}

/**
 * The plug-in's usage events.
 */
object AiReports {
  val AiEventGroup = EventLogGroup("fleet.ai", 1)
  val AiFeaturesEventGroup = EventLogGroup("fleet.ai.features", 1)

  val obtainGrazieTokenSuccessfully = EventLogEvent(AiEventGroup, "obtain.token.success")
}
