/*
 * Defines the serializable kinds of pieces a chat message is built from: plain or markdown text, a
 * code snippet referenced by an entity UID, an AI project template with display options, a project
 * placed in a Docker container, and unit test generation state. Because the interface is sealed, a
 * `when` over a chunk can cover every kind without an else branch.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.testspark.api.TestGenerationState
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.ai.AiProject
import fleet.util.UID
import kotlinx.serialization.Serializable

@Serializable
sealed interface ChatMessageChunk {
  /**
   * Both text kinds share one content property, so callers can read the text without checking its
   * format.
   */
  sealed interface Text : ChatMessageChunk {
    @Serializable data class Plain(override val content: String) : Text
    @Serializable data class Markdown(override val content: String) : Text
    val content: String
  }

  @Serializable data class CodeSnippet(
    val chatSnippetEntityUID: UID,
    val fileName: String? = null,
  ) : ChatMessageChunk

  @Serializable data class ProjectTemplateChunk(
    val value: AiProject,
    val options: Options = Options(),
  ) : ChatMessageChunk {
    /**
     * With no arguments these defaults give a finished template that shows file preview, the
     * create button and hint text.
     */
    @Serializable data class Options(
      val allowFilePreview: Boolean = true,
      val allowFileProgress: Boolean = false,
      val allowCreateButton: Boolean = true,
      val allowRegenerateButton: Boolean = false,
      val allowCreateInDockerButton: Boolean = false,
      val allowHintText: Boolean = true,
      val finished: Boolean = true,
      val infoText: String = "",
    ) {
      companion object {
        /**
         * Every flag is off here, including finished, and infoText is empty.
         */
        val disabled = Options(
          allowFilePreview = false,
          allowFileProgress = false,
          allowCreateButton = false,
          allowRegenerateButton = false,
          allowCreateInDockerButton = false,
          allowHintText = false,
          finished = false,
          infoText = "",
        )

        /**
         * This is disabled with only file preview turned back on.
         */
        val withFilePreview = disabled.copy(allowFilePreview = true)
      }
    }
  }

  /**
   * containerName and containerId default to empty strings when not given.
   */
  @Serializable data class ProjectInDockerChunk(
    val project: AiProject,
    val projectDir: FileAddress,
    val imageName: String,
    val containerName: String = "",
    val containerId: String = "",
  ) : ChatMessageChunk

  @Serializable data class UnitTestGenerationChunk(
    val state: TestGenerationState,
    val testSuiteEntityId: UID,
    val filename: String,
    val previousContent: String,
    val languageId: LanguageId?,
    val mediaType: MediaType?,
  ) : ChatMessageChunk
}
