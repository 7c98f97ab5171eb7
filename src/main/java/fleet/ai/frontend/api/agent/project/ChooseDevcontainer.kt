/*
 * Adapts the outer project's devcontainer chooser into a suspending function from a String to a
 * Result holding a container id, passing along the captured plugin scope, image name and container
 * name.
 */
package fleet.ai.frontend.api.agent.project

import fleet.frontend.devcontainer.DevContainerId
import fleet.kernel.plugins.PluginScope

private class ChooseDevcontainer(
  private val outer: AiAgentProjectInDockerLocal,
  private val pluginScope: PluginScope,
  private val imageName: String,
  private val containerName: String,
) : suspend (String) -> Result<DevContainerId> {
  override suspend fun invoke(value: String): Result<DevContainerId> {
    return outer.devcontainerChooser.choose(pluginScope, imageName, containerName)
  }
}
