package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.common.ai.addFiles

/**
 * Adds the files to a copy of the project; the label is always attempt #1, whatever retry holds.
 */
internal fun addFilesAndStartDeploy(files: Map<String, String>): (AiAgentProjectInDockerLocal.Deploy) -> AiAgentState<AiAgentProjectInDockerLocal.Deploy> =
  { deploy ->
    AiAgentState.InProgress(
      deploy.copy(project = deploy.project.addFiles(
        files)), "Deploy attempt #1")
  }
