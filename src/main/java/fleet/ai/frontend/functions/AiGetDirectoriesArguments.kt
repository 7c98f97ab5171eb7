/*
 * Exposes directoryPath from the raw parameter map through a delegate carrying the path's
 * description.
 */
package fleet.ai.frontend.functions

import fleet.ai.frontend.api.internal.AiFunctionArguments

class AiGetDirectoriesArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val directoryPath: String by parameter("The absolute path to a subdirectory within the project. This path must not be the project's root directory.")
}
