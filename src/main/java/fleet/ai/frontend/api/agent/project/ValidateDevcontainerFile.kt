/*
 * Exposes the receiver's validateFiles as a function of one file, returning its result as Any?.
 */
package fleet.ai.frontend.api.agent.project

import fleet.common.ai.AiProjectFile

private class ValidateDevcontainerFile(private val receiver: AiAgentProjectInDockerLocal) : (AiProjectFile) -> Any? {
  override fun invoke(file: AiProjectFile): Any? {
    return receiver.validateFiles(file)
  }
}
