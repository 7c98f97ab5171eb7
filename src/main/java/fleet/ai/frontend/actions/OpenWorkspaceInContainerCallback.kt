/*
 * Shows an error or launches Fleet in Docker for a project directory. When the presenter runs, it
 * reads the window; later, in the callback, it looks up a file system and a dev-container service
 * for the directory. If either is missing, it reports an error through the plugin scope. Otherwise
 * it starts a saga tied to the plugin scope, file system, dev-container entity and window. Under a
 * progress indicator, the saga waits for a cloud configuration, builds a local Docker agent and
 * launches Fleet, passing progress back through a client callback.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.internal.ObtainConfigurationLambda
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.api.FileAddress
import fleet.common.ai.AiProject
import fleet.common.fs.fsService
import fleet.common.withProgress
import fleet.frontend.devcontainer.DevContainerSupportEntity
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.kernel.waitForNotNull
import noria.model.PresenterScope
import noria.model.Requirement

internal class OpenWorkspaceInContainerCallback(
  private val windowReq: Requirement<WindowEntity>,
  private val projectDir: FileAddress,
  private val pluginScope: PluginScope,
  private val project: AiProject,
) : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
    // The window is read when invoke runs, not when the callback fires.
    val window = scope.getValue(windowReq)
    scope.callback {
      val fsService = fsService(projectDir)
      // singleOrNull gives null when there are zero or several entities; the service is then null,
      // which leads to the Docker error below.
      val devcontainerEntity = DevContainerSupportEntity.singleOrNull()
      val devcontainerService = devcontainerEntity?.service?.invoke(projectDir)
      when {
        fsService == null -> notifyError(pluginScope, "File system is not available")
        devcontainerService == null -> notifyError(pluginScope, "Docker plugin is not available")
        else -> {
          saga(pluginScope, fsService, devcontainerEntity, window) {
            withProgress("Launching Fleet in Docker") { progress ->
              val configuration: GrazieCloudConfiguration = waitForNotNull(ObtainConfigurationLambda)
              val agent = AiAgentProjectInDockerLocal(
                configuration,
                project,
                devcontainerEntity,
                fsService,
                projectDir,
                AiDevcontainerChooser(devcontainerService),
              )

              agent.launchFleet(pluginScope, ProjectInDockerClientCallback(progress, pluginScope))
            }
          }
        }
      }
    }
  }
}
