/*
 * Starts a container for a given devcontainer id through the container service and returns a
 * Result holding a string.
 */
package fleet.ai.frontend.api.agent.project

import fleet.frontend.devcontainer.DevContainerContext
import fleet.frontend.devcontainer.DevContainerId
import fleet.frontend.devcontainer.DevContainerService

internal class StartNamedContainer(
  private val containerService: DevContainerService,
  private val context: DevContainerContext,
  private val containerName: String,
  private val listener: DevContainerService.Listener,
) : suspend (DevContainerId) -> Result<String> {
  override suspend fun invoke(id: DevContainerId): Result<String> {
    // The copied context names the container with --name and sets /bin/bash as its command, so the
    // captured context itself is not changed.
    return containerService.startContainer(context.copy(
      flags = listOf("--name", containerName),
      command = listOf("/bin/bash")
    ), id, false, listener)
  }
}
