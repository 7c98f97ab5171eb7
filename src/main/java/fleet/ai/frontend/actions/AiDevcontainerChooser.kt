package fleet.ai.frontend.actions

import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.frontend.devcontainer.DevContainerId
import fleet.frontend.devcontainer.DevContainerService
import fleet.kernel.plugins.PluginScope

/** Chooses the container the project's image runs in: a new one of [service], named for the project. */
class AiDevcontainerChooser(private val service: DevContainerService) : AiAgentProjectInDockerLocal.DevcontainerChooser {
  override suspend fun choose(pluginScope: PluginScope, imageName: String, containerName: String): Result<DevContainerId> =
    Result.success(service.containerId(imageName, containerName))
}
