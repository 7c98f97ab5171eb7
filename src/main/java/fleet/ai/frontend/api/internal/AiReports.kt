package fleet.ai.frontend.api.internal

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
