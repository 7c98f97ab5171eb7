/*
 * Defers building a dev container and opening a workspace for a project until the suspend lambda
 * is invoked, packing the project, its directory and originating message id into project data.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.api.FileAddress
import fleet.common.ai.AiProject
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

internal class NewProjectInDockerLambda(
    private val pluginScope: PluginScope,
    private val chat: AiChatEntity,
    private val project: AiProject,
    private val projectDir: FileAddress,
    private val fromMessage: UID
) :
    suspend () -> Unit {
    override suspend operator fun invoke() {
        // The fourth project data field is always null here.
        buildContainerAndOpenWorkspace(
            pluginScope,
            chat,
            AiAgentData.AiProjectData(
                project,
                projectDir,
                fromMessage,
                null
            )
        )
    }
}
