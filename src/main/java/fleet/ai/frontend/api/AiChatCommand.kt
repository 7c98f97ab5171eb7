/*
 * Defines the commands a chat tab can receive. Four singleton objects carry a slash command and a
 * display name, and inlineCommands lists exactly those four. The data classes carry a payload and
 * keep the empty defaults for command and displayName; enabled is true for every command.
 */
package fleet.ai.frontend.api

import fleet.ai.common.AiChatSnippetAttach
import fleet.ai.common.MessagePresentation
import fleet.ai.common.Prompt
import fleet.common.document.DocumentEntity
import fleet.api.FileAddress
import fleet.common.ai.AiProject

/**
 * What a chat tab is asked to do. The inline ones are typed in the chat input as their [command].
 */
sealed class AiChatCommand(val command: String = "", val displayName: String = "", val enabled: Boolean = true) {
  data object Stop : AiChatCommand("/stop", "Stop the answer")

  data object Regenerate : AiChatCommand("/regenerate", "Answer the last message again")

  data object NewChatTab : AiChatCommand("/new", "Open a new chat")

  data object NewProjectTemplateTab : AiChatCommand("/project", "Open a new chat for a project template")

  /** Adds the prompt's messages, shown as [presentations], and asks for the answer. */
  data class New(val prompt: Prompt, val presentations: List<MessagePresentation>) : AiChatCommand()

  data class NewRequest(val message: String, val presentation: MessagePresentation) : AiChatCommand()

  data class NewProjectUserRequest(val messageFull: String, val messageVisible: String) : AiChatCommand()

  data class ProjectInDockerRequest(val aiProject: AiProject, val projectDir: FileAddress) : AiChatCommand() {
    /**
     * project only returns aiProject, so both names read the same value.
     */
    val project: AiProject get() = aiProject
  }

  data class AttachSnippets(val snippets: List<AiChatSnippetAttach>) : AiChatCommand()

  data class GenerateUnitTests(
    val message: Prompt,
    val messagePresentations: List<MessagePresentation>,
    val document: DocumentEntity,
  ) : AiChatCommand() {
    /**
     * These three getters expose message, messagePresentations and document under other names;
     * equality and copy still use the constructor names.
     */
    val prompt: Prompt get() = message
    val presentations: List<MessagePresentation> get() = messagePresentations
    val documentUnderTest: DocumentEntity get() = document
  }

  companion object {
    /**
     * This is a getter, so each access builds a new list.
     */
    val inlineCommands: List<AiChatCommand> get() = listOf(Stop, Regenerate, NewChatTab, NewProjectTemplateTab)
  }
}
