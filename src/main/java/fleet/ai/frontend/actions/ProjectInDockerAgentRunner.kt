/*
 * Runs the local Docker project agent for a chat message: it waits for the cloud configuration,
 * builds the agent from the project data and dev container support, then runs it with a progress
 * callback that updates the message. The function returns the deploy state that run produces.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.internal.ObtainConfigurationLambda
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.common.FsService
import fleet.common.SimpleProgressProvider
import fleet.frontend.devcontainer.DevContainerService
import fleet.frontend.devcontainer.DevContainerSupportEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitForNotNull
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.runProjectInDockerAgent(
    data: AiAgentData.AiProjectData,
    devContainer: DevContainerSupportEntity,
    fsService: FsService,
    devContainerService: DevContainerService,
    pluginScope: PluginScope,
    message: ChatAgentMessageEntity,
    progress: SimpleProgressProvider
): AiAgentState<AiAgentProjectInDockerLocal.Deploy> {
    // Suspends until the cloud configuration becomes available.
    val configuration: GrazieCloudConfiguration = waitForNotNull(ObtainConfigurationLambda)
    // The run starts with an empty list and reports each state change through ProgressCallback,
    // which edits the given message and progress.
    return AiAgentProjectInDockerLocal(
        configuration,
        data.project,
        devContainer,
        fsService,
        data.projectDir,
        AiDevcontainerChooser(devContainerService)
    )
        .run(
            pluginScope,
            emptyList(),
            ProgressCallback(progress, message, data)
        )
}
