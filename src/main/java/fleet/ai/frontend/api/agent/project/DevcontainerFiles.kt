/*
 * Supplies a project's two devcontainer files: fixed debug contents when the debug setting is on,
 * otherwise agent-generated ones.
 */
package fleet.ai.frontend.api.agent.project

import fleet.ai.frontend.settings.aiSettingNewProjectDebug
import fleet.common.settings.querySettingsKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.devcontainerFiles(
  agent: AiAgentProjectInDockerLocal,
  projectName: String
): Map<String, String> {
  return if (aiSettingNewProjectDebug.querySettingsKey()) {
    mapOf(
      "$projectName/.fleet/Dockerfile" to AiProjectDebugData.dockerfile,
      "$projectName/.fleet/devcontainer.json" to AiProjectDebugData.devcontainer
    )
  }
  else {
    // Runs generation as a child of the receiver scope and suspends until it finishes.
    async {
      agent.devcontainerFileContents(projectName)
    }.await()
  }
}
