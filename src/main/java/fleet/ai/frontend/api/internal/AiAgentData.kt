/*
 * Serializable agent payload whose single variant holds a project, its directory, and optional
 * fromMessage and containerId values.
 */
package fleet.ai.frontend.api.internal

import fleet.api.FileAddress
import fleet.common.ai.AiProject
import fleet.util.UID
import kotlinx.serialization.Serializable

@Serializable
sealed interface AiAgentData {
  @Serializable
  data class AiProjectData (
    val project: AiProject,
    val projectDir: FileAddress,
    val fromMessage: UID? = null,
    val containerId: String? = null,
  ): AiAgentData
}
