package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.common.ai.addFiles

internal class AddFixedFile(private val args: FixFileArgs) : (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy> {
  override fun invoke(deploy: AiAgentProjectInDockerLocal.Deploy): AiAgentState<AiAgentProjectInDockerLocal.Deploy> {
    val project = deploy.project

    // Adding a pair replaces any entry with the same path, so the fixed content overwrites the old
    // file.
    // Its path, relative to the project root, is filed under the root's path as addFilesAndStartDeploy files them.
    return AiAgentState.InProgress(
      deploy.copy(project = project.addFiles(mapOf(project.fileTree.path.trimEnd('/') + "/" + args.path to args.content))),
      "Deploy attempt #${deploy.retry} with fixed file ${args.path}"
    )
  }
}
