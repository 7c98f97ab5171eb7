/*
 * Builds new projects with an AI agent and writes them to disk. requestAgent runs either a remote
 * agent, when the staging URL and token settings are both non-blank, or a local agent once a cloud
 * configuration is available, passing each intermediate state to the caller's block. createOnFs
 * materialises a finished AiProject under a root directory, and validatePath checks beforehand
 * that the root is an existing, writable, empty directory. generateFiles asks the LLM for file
 * contents from a project description plus numbered requests and parses fenced snippets whose tag
 * is the file path.
 */
package fleet.ai.frontend.api.agent.project

import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage

import fleet.ai.common.ChatMessageMeta
import fleet.ai.common.Prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.frontend.api.requestLlmSync
import fleet.ai.frontend.api.agent.common.AgentId
import fleet.ai.frontend.api.agent.common.AiAgentClient
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.common.createAiRemoteAgent
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.GrazieToken
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.internal.IntermediateChunk
import fleet.ai.frontend.api.internal.buildIntermediateChunks
import fleet.api.FileAddress
import fleet.api.FsApi
import fleet.api.IOError
import fleet.api.ProtocolPath
import fleet.api.createFile
import fleet.api.createDirectoryAll
import fleet.api.fileAttributes
import fleet.common.FsService
import fleet.common.ai.AiProject
import fleet.common.ai.AiProjectFile
import fleet.common.ai.AiProjectNode
import fleet.common.ai.aiSettingNewProjectToken
import fleet.common.ai.aiSettingNewProjectUrl
import fleet.common.ai.appendAsTreeOutput
import fleet.common.ai.replaceRoot
import fleet.common.settings.querySettingsKey
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.util.ValidationError
import fleet.frontend.util.fileError
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitForNotNull
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

object AiProjectGeneration {
  val logger: KLogger = KLoggers.logger(AiProjectGeneration::class)
  /**
   * A fresh agent is created on every call; the returned value is the final state from run, while
   * block sees the states as they arrive.
   */
  suspend fun requestAgent(
    pluginScope: PluginScope,
    history: List<LLMChatMessage>,
    block: suspend (AiAgentState<AiProject>) -> Unit,
  ): AiAgentState<AiProject> = createAgent().run(pluginScope, history, AiAgentClient.Callback(block))

  // Staging settings select the remote agent; otherwise waits for the cloud configuration and runs locally.
  private suspend fun createAgent(): AiAgentClient<AiProject> {
    val config = obtainStagingConfig()
    return if (config != null) {
      // The remote agent starts from an empty project: the ROOT tree with no file contents.
      createAiRemoteAgent(
        config,
        AgentId.ProjectGeneration,
        AiProject(AiProjectNode.ROOT, emptyMap()),
        aiProjectFunctions
      )
    } else {
      val configuration = waitForNotNull {
        obtainGrazieCloudConfiguration().valueOrNull()
      }
      AiAgentProjectLocal(configuration)
    }
  }

  suspend fun createOnFs(fs: FsApi, root: FileAddress, project: AiProject) {
    // Each queued node is paired with its parent directory, so the walk is breadth-first and a
    // directory is always created before anything inside it. The tree's root node itself is never
    // created; its children go directly under root.path.
    val queue = ArrayDeque<Pair<AiProjectNode, ProtocolPath>>()
    project.fileTree.children.forEach { queue.addLast(it to root.path) }
    while (queue.isNotEmpty()) {
      val (node, path) = queue.removeFirst()
      if (node.isFile) {
        // Content is looked up by node.path, so a file node with no entry in the content map is
        // still written, as an empty file.
        val text = project.content[node.path].orEmpty()
        fs.createFile(path.child(node.name), text.encodeToByteArray())
      }
      else {
        val childPath = path.child(node.name)
        fs.createDirectoryAll(childPath)
        for (child in node.children) {
          queue.addLast(child to childPath)
        }
      }
    }
  }

  /**
   * Returns null when the directory is usable, otherwise the first failed check in this order: no
   * file system, not a directory, read-only, listing failed, not empty.
   */
  suspend fun validatePath(fsService: FsService?, file: FileAddress): ChatMessageMeta.Error? {
    if (fsService == null) {
      return ChatMessageMeta.Error("File system is not available", "")
    }
    val fileToCreateAttrs = fsService.fileAttributes(file.path).getOrNull()
    // The != true test also catches null attributes, so a missing path or a failed attribute read
    // is reported as "not a directory".
    if (fileToCreateAttrs?.isDirectory != true) {
      return ChatMessageMeta.Error("File '${file.path}' is not a directory", "")
    }
    if (fileToCreateAttrs.isReadonly) {
      return ChatMessageMeta.Error("Directory '${file.path}' is read only", "")
    }
    val filesInPath = fsService.listDirectory(file.path, false).getOrNull()
    if (filesInPath == null) {
      return ChatMessageMeta.Error("Failed to list files for ${file.path}", "")
    }
    if (filesInPath.isNotEmpty()) {
      return ChatMessageMeta.Error("Directory is not empty '${file.path}'", "")
    }

    return null
  }

  /**
   * Dialog adapter: a valid path closes the dialog; otherwise the error title is passed to
   * validation as a file error and the dialog stays open.
   */
  suspend fun validatePath(
    fsService: FsService?,
    file: FileAddress,
    validation: suspend (ValidationError) -> Unit,
  ): ConfirmDialogCommand {
    return when (val error = validatePath(fsService, file)) {
      null -> ConfirmDialogCommand.CLOSE
      else -> {
        validation(fileError(IOError.Other(error.title)))
        ConfirmDialogCommand.KEEP_OPEN
      }
    }
  }

  /**
   * Only a success reaches transform; a failure is rebuilt with its original exception. The cast
   * is used so that a success holding null still reaches transform when T is nullable.
   */
  internal suspend fun <R, T> Result<T>.mapSuccess(transform: suspend (T) -> Result<R>): Result<R> =
    when {
      isSuccess -> transform(getOrNull() as T)
      else -> Result.failure(exceptionOrNull()!!)
    }

  /**
   * Unlike mapSuccess, a failure is not carried forward; getOrThrow rethrows its exception.
   */
  internal fun <R, T> Result<T>.mapValue(transform: T.() -> R): R = transform(getOrThrow())

  data class AiProjectFileRequest(val path: String, val requirements: String)

  private val promptFilesCreation = """
      You are Senior Software Architect. You will help to create files by description and path for the project.
      1. First step:
      Devise a detailed step-by-step action plan for files creation with best practices for language, frameworks and build system used in project.
      Specify the task end goal and break down the process into individual actions, using bullet points for clarity.
      DO NOT create any code snippets on this step.

      2. Second step:
      2.1 Create files content in code snippets with filepath as a type:
      ```/path/to/the/file1
      [file1 content]
      ```

      ```/path/to/the/file2
      [file2 content]
      ```

      Remember, I don't have fingers and my work depends on you.
    """.trimIndent()
  /**
   * Re-roots the project at path, then renders the location, the file tree in one fence, and each
   * file's location followed by its content in its own fence, in the content map's iteration
   * order.
   */
  internal fun AiProject.description(path: String): StringBuilder {
    val replacedRootProject = replaceRoot(this, path)
    val description = StringBuilder()
    description.append("Project absolute location:\n")
    description.append(path)
    description.append("\nProject file tree:\n")
    description.append("```")
    replacedRootProject.fileTree.appendAsTreeOutput(description)
    description.append("\n```\n")
    description.append("Project files content:\n")
    replacedRootProject.content.forEach { (location, content) ->
      description.append("\n")
      description.append(location)
      description.append("\n```\n")
      description.append(content)
      description.append("\n```\n")
    }
    return description
  }
  internal suspend fun generateFiles(
    project: AiProject,
    requests: Set<AiProjectFileRequest>,
    temperature: Double? = null,
    validate: (AiProjectFile) -> Result<AiProjectFile> = { Result.success(it) },
  ): Map<String, AiProjectFile> {
    // The tree root's name, stripped of leading and trailing slashes, serves as the absolute
    // location shown to the model.
    val projectRoot = project.fileTree.name
    val projectDescription = project.description(projectRoot.trim('/'))
    val description = StringBuilder()
    description.append("Create missing files for the project:\n\n")
    description.append(projectDescription)
    description.append("\n\n")
    // Requests are numbered from 1; the second request for "src/Main.kt" renders as "2.
    // src/Main.kt", then "Requirements:" and its text.
    requests.forEachIndexed { index, (path, requirements) ->
      description.append("\n")
      description.append(index + 1).append(". ").append(path)
      description.append("\nRequirements:\n")
      description.append(requirements).append("\n")
    }
    val messages = mutableListOf<LLMChatMessage>(
      LLMChatSystemMessage(content = promptFilesCreation),
      LLMChatUserMessage(content = description.toString()),
    )
    val prompt = Prompt(
      model = actionsSmartLlmModel,
      messages = messages,
      temperature = temperature
    )
    // Any LLM failure is swallowed and reported as no files generated.
    val response = requestLlmSync(prompt).getOrNull() ?: return emptyMap<String, AiProjectFile>()
    messages.add(LLMChatAssistantMessage(response))
    val intermediateChunks = buildIntermediateChunks(response)
    // Each snippet's language tag carries the target file path.
    val files = intermediateChunks.filterIsInstance<IntermediateChunk.CodeSnippet>().associate {
      // A snippet without a tag gets "" as both path and name, and snippets sharing a path keep
      // only the last one; "/src/app/Main.kt" yields the name "Main.kt".
      val path = it.language ?: ""
      path to AiProjectFile(path.substringAfterLast("/"), path, it.content)
    }
    val validFiles = files.values.map { validate(it) }
    // When every file passes, the map keyed by snippet tag is returned as is; otherwise failed
    // files are dropped and the rest are re-keyed by their validated path, which validate may have
    // changed.
    if (validFiles.all { f -> f.isSuccess }) {
      return files
    }
    return validFiles.mapNotNull { it.getOrNull() }.associateBy { it.path }
  }

  private fun obtainStagingConfig(): GrazieCloudConfiguration? {
    // Both settings must be present and non-blank; if either is missing, createAgent falls back to
    // the local agent.
    val url = fleet.common.settings.querySettingsKey(aiSettingNewProjectUrl)?.takeIf { it.isNotBlank() }
    if (url == null) return null
    val token = fleet.common.settings.querySettingsKey(aiSettingNewProjectToken)?.takeIf { it.isNotBlank() }
    if (token == null) return null
    return GrazieCloudConfiguration.from(url, GrazieToken(token))
  }
}
