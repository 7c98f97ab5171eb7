/*
 * Builds chat actions that create or open an AI-generated project workspace in a Docker container,
 * and turns the deploy agent's states into updates on a chat message. Both action builders return
 * null while the new-project-in-docker setting is off, and hand the window and project to dynamic
 * callbacks. buildContainerAndOpenWorkspace validates the project directory, always creates the
 * agent message, and runs deployment under a progress indicator only when the path is valid and
 * the file system and dev container services are all found. updateChunk maps each agent state onto
 * that message: new file snippets and progress text while running, an error record, or the
 * finished project, with progress cancelled on the last two.
 */
package fleet.ai.frontend.actions

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.getRequired
import fleet.ai.common.ChatMessageMeta
import fleet.ai.common.ext.createSnippet as createDocumentSnippet
import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.agent.project.AiProjectGeneration
import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.ai.frontend.api.internal.messageByUid
import fleet.ai.frontend.settings.aiSettingNewProjectInDocker
import fleet.api.FileAddress
import fleet.common.SimpleProgressProvider
import fleet.common.ai.AiProject
import fleet.common.fs.fsService
import fleet.common.settings.querySettingsKey
import fleet.common.withProgress
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.devcontainer.DevContainerSupportEntity
import fleet.frontend.language.languageByFileName
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.notifications.createErrorNotification
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.shared
import fleet.kernel.withEntities
import fleet.util.UID
import kotlinx.coroutines.coroutineScope
import noria.model.Action
import noria.model.buildAction

/**
 * Returns null, so no action is offered, when the setting is off or there is no source message
 * UID; otherwise the action needs both a window and an AI chat tab from the data context.
 */
fun newProjectInDockerAction(
  pluginScope: PluginScope,
  project: AiProject,
  fromMessage: UID?
): Action? {
  val newProjectInDocker = querySettingsKey(aiSettingNewProjectInDocker)
  if (!newProjectInDocker) return null
  fromMessage ?: return null
  return buildAction(
    trigger = AiActionIds.aiProjectInDocker,
    name = "Create Workspace in Docker",
  ) {
    val window = required(FleetDataKeys.window)
    val aiChat = required(AiDataKeys.aiChatTab)
    allowSupervisor()
    dynamic(ProjectInDockerPresenterCallback(window, aiChat, pluginScope, project, fromMessage))
  }
}

/**
 * Same gating as newProjectInDockerAction, but needs neither a chat nor a source message, only a
 * window and the existing project directory.
 */
fun openWorkspaceInContainer(
  pluginScope: PluginScope,
  project: AiProject,
  projectDir: FileAddress
): Action? {
  val newProjectInDocker = querySettingsKey(aiSettingNewProjectInDocker)
  if (!newProjectInDocker) return null
  return buildAction(
    trigger = AiActionIds.aiProjectOpen,
    name = "Open Workspace in Docker",
  ) {
    val window = required(FleetDataKeys.window)
    allowSupervisor()
    dynamic(OpenWorkspaceInContainerCallback(window, projectDir, pluginScope, project))
  }
}

/**
 * Runs createErrorNotification inside an async change on pluginScope, so callers do not need their
 * own change scope.
 */
internal fun notifyError(pluginScope: PluginScope, message: String) {
  pluginScope.changeAsync {
    createErrorNotification(message)
  }
}

/**
 * Docker counts as available only when DevContainerSupportEntity.singleOrNull() finds an entity.
 */
fun isDockerAvailable() = DevContainerSupportEntity.singleOrNull() != null

internal suspend fun buildContainerAndOpenWorkspace(
  pluginScope: PluginScope,
  chat: AiChatEntity,
  data: AiAgentData.AiProjectData,
  chunks: () -> List<ChatMessageChunk> = { EmptyChunksProvider() }
) {
  val fsService = fsService(data.projectDir)
  val devContainer = DevContainerSupportEntity.singleOrNull()
  val devContainerService = devContainer?.service?.invoke(data.projectDir)
  val deployMessageString = "Deploying workspace with Fleet to a Docker container"
  val progressChunk = ChatMessageChunk.Text.Markdown("### $deployMessageString")
  val frameWindow = lastFocusedWindow()
  // A null result means the path is valid. The message is created even when validation fails, with
  // the error passed to its factory.
  val errorMessage = AiProjectGeneration.validatePath(fsService, data.projectDir)
  val message = change {
    shared(ChatAgentMessageFactory(chat, chunks, errorMessage, devContainer, data))
  }
  if (errorMessage == null && fsService != null && devContainer != null && devContainerService != null) {
    withEntities(frameWindow, fsService, devContainer) {
      change {
        // The progress heading is appended to the message before the agent starts, so it shows
        // throughout deployment.
        AppendProgressChange(message, deployMessageString, progressChunk)(this)
      }
      withProgress(deployMessageString) {
        runProjectInDockerAgent(data, devContainer, fsService, devContainerService, pluginScope, message, it)
      }
    }
  }
}

internal suspend fun updateChunk(
  state: AiAgentState<AiAgentProjectInDockerLocal.Deploy>,
  message: ChatAgentMessageEntity,
  data: AiAgentData.AiProjectData,
  progress: SimpleProgressProvider
) {
  val project = state.data.project
  if (state is AiAgentState.InProgress) {
    change {
      // The trim drops the newline when one part is empty, e.g. title "Build" with an empty
      // message gives "Build".
      val progressText = "${state.progressTitle}\n${state.progressMessage}".trim()
      val currentProgress = (message.meta as? ChatMessageMeta.InProgress)?.progressText ?: ""
      // Keeps only files the agent produced that were not in the original project content,
      // compared by path key.
      val fileContent = state.data.project.content.filter { it.key !in data.project.content }
      val snippet = message.chunkedContent.mapNotNull { it as? ChatMessageChunk.CodeSnippet }
      // Show new project files that have no snippet in the message yet
      fileContent.filter { path ->
        snippet.none { path.key.endsWith(it.fileName!!, ignoreCase = true) }
      }.forEach {
        // A snippet is named by the last path segment, e.g. "src/App.kt" becomes "App.kt". Because
        // matching above uses a case-insensitive endsWith, a path like "lib/app.kt" counts as
        // already shown if "App.kt" exists.
        createSnippet(it.value, it.key.substringAfterLast("/"), message)
      }
      shared(
        UpdateChunkProgress(
          currentProgress,
          progressText,
          message,
          data,
          state,
          state.data.containerId?.id
        )
      )
    }
  } else if (state is AiAgentState.Error) {
    change {
      shared(UpdateChunkError(message, state))
    }
    cancelProgress(progress)
  } else if (state is AiAgentState.Completed) {
    // The source message is looked up by data.fromMessage in the same chat, before the change
    // runs.
    val messageWithProject = message.parentChat.messageByUid(data.fromMessage)

    change {
      shared(
        UpdateChunkProject(
          message,
          messageWithProject,
          state,
          project,
          data
        )
      )
    }
    cancelProgress(progress)
  }
}

/**
 * Must run inside a ChangeScope. Creates a shared snippet whose language comes from the file name
 * (null when unknown), registers it on the chat, appends a CodeSnippet chunk that points at its
 * durable id, and links the snippet back to the message.
 */
private fun ChangeScope.createSnippet(
  snippetContent: String,
  fileName: String,
  agentMessage: ChatAgentMessageEntity
) {
  val language = languageByFileName(fileName)
  val snippetEntity = shared {
    createDocumentSnippet(0, null, language?.name, snippetContent)
  }
  add(agentMessage.parentChat, AiChatEntity.snippetsAttr, snippetEntity)
  agentMessage.chunkedContent += ChatMessageChunk.CodeSnippet(snippetEntity.getRequired(Durable.id), fileName)
  snippetEntity.chatMessage = agentMessage
}

/**
 * Does nothing when the progress entity is gone. A null progress list is treated as empty, and
 * each listed progress is cancelled by id.
 */
private suspend fun cancelProgress(progress: SimpleProgressProvider) {
  if (!progress.exists()) return
  coroutineScope {
    (progress.progresses ?: emptyList()).forEach {
      progress.cancelProgress(it.id)
    }
  }
}
