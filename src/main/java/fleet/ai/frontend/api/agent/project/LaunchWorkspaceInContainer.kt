/*
 * Takes the id of a started container, records it in the outer project's state, and then asks the
 * container service to launch a workspace in it, returning a Result with a deferred ship handle.
 */
package fleet.ai.frontend.api.agent.project

import fleet.dock.api.ShipHandle
import fleet.frontend.devcontainer.DevContainerContext
import fleet.frontend.devcontainer.DevContainerId
import fleet.frontend.devcontainer.DevContainerService
import kotlinx.coroutines.Deferred

internal class LaunchWorkspaceInContainer(
  private val outer: AiAgentProjectInDockerLocal,
  private val containerService: DevContainerService,
  private val context: DevContainerContext,
  private val containerName: String,
  private val listener: DevContainerService.Listener,
) : suspend (String) -> Result<Deferred<ShipHandle>> {
  override suspend fun invoke(containerId: String): Result<Deferred<ShipHandle>> {
    // Runs before launchWorkspace and pairs the captured name with the incoming id, the same pair
    // the launch receives.
    outer.updateData(outer.state) { it.copy(containerId = DevContainerId.Id(containerName, containerId)) }
    return containerService.launchWorkspace(
      context,
      DevContainerId.Id(
        containerName,
        containerId,
      ),
      listener
    )
  }
}
