package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.common.ai.addFiles

/**
 * Adds the files (their paths relative to the project root) to a copy of the project, under the root's path as the
 * project tree files them; the label is always attempt #1, whatever retry holds.
 */
internal fun addFilesAndStartDeploy(files: Map<String, String>): (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy> =
  { deploy ->
    AiAgentState.InProgress(
      deploy.copy(project = deploy.project.addFiles(
        files.mapKeys { (path) -> deploy.project.fileTree.path.trimEnd('/') + "/" + path })), "Deploy attempt #1")
  }
