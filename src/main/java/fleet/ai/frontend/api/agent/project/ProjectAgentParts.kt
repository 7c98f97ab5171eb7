package fleet.ai.frontend.api.agent.project

import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.ai.common.Prompt
import fleet.ai.common.prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.system
import fleet.ai.common.user
import fleet.ai.frontend.api.agent.common.AgentId
import fleet.ai.frontend.api.agent.common.AiAgentClient
import fleet.ai.frontend.api.agent.common.AiAgentLocalBase
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.internal.AiFunctionArguments
import fleet.ai.frontend.api.internal.AiStreamEvent
import fleet.ai.frontend.api.internal.IntermediateChunk
import fleet.ai.frontend.api.internal.buildIntermediateChunks
import fleet.ai.frontend.api.internal.callLLMWithFunctions
import fleet.ai.frontend.functions.getFile
import fleet.common.ai.AiProject
import fleet.common.ai.AiProjectFile
import fleet.common.ai.AiProjectNode
import fleet.common.ai.addFiles
import fleet.frontend.devcontainer.DevContainerService
import fleet.kernel.plugins.PluginScope
import java.util.concurrent.atomic.AtomicReference

/** The arguments of the tool that rewrites a file of the project before the next deploy. */
class FixFileArgs(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val path: String by parameter("Path of the file to update, relative to the project root")
  val content: String by parameter("The whole new content of the file")
}

/** A file the LLM wrote for the project's container. */
class JsonLmProjectFile(override val name: String, override val content: String) : AiProjectFile(name, name, content)

/** A request whose answer is one value: the first code block of the answer (or the whole answer), made into [T]. */
class LlmValueRequest<T>(private val agent: AiAgentLocalBase<*>, private val prompt: Prompt, private val parse: (String) -> T) {
  suspend fun getLLMValue(description: String): Result<T> = agent.requestLLM(prompt).mapCatching { answer ->
    val code = buildIntermediateChunks(answer).filterIsInstance<IntermediateChunk.CodeSnippet>().firstOrNull()?.content ?: answer
    check(code.isNotBlank()) { "The answer holds no $description" }
    parse(code)
  }
}

internal suspend fun AiAgentProjectInDockerLocal.getDevcontainerJsonPrompt(projectName: String): LlmValueRequest<JsonLmProjectFile> =
  LlmValueRequest(this, prompt(actionsSmartLlmModel) {
    system("You write devcontainer.json files. Answer with the file only, in one fenced code block.")
    user("Write .fleet/devcontainer.json for the project '$projectName':\n${devcontainerJsonRequirements(projectName)}\n\n${projectDescription()}")
  }) { JsonLmProjectFile("devcontainer.json", it) }

internal suspend fun AiAgentProjectInDockerLocal.getDockerfilePrompt(projectName: String, previousError: String?): LlmValueRequest<String> =
  LlmValueRequest(this, prompt(actionsSmartLlmModel) {
    system("You write Dockerfiles. Answer with the file only, in one fenced code block.")
    user("Write .fleet/Dockerfile for the project '$projectName':\n$dockerfileRequirements\n\n${projectDescription()}" +
         (previousError?.let { "\nThe previous Dockerfile failed with:\n$it" } ?: ""))
  }) { it }

/** The project as the LLM is shown it: its location, tree and file contents. */
private fun AiAgentProjectInDockerLocal.projectDescription(): String =
  with(AiProjectGeneration) { getProject(state).description(projectDir.path.joinToString()).toString() }

/** The fixed container files used while debugging project templates (the setting ai.newProject.debug). */
object AiProjectDebugData {
  val dockerfile: String = """
    FROM ubuntu:22.04
    RUN apt-get update && apt-get install -y git curl wget zip unzip
    WORKDIR /home/root/app
    CMD ["/bin/bash"]
  """.trimIndent()

  val devcontainer: String = """
    {
      "name": "debug",
      "build": { "dockerfile": ".fleet/Dockerfile" },
      "workspaceFolder": "/home/root/app"
    }
  """.trimIndent()
}

internal fun AiAgentProjectInDockerLocal.getProject(state: AtomicReference<AiAgentState<AiAgentProjectInDockerLocal.Deploy>>): AiProject =
  state.get().data.project

internal fun AiAgentProjectInDockerLocal.getException(state: AtomicReference<AiAgentState<AiAgentProjectInDockerLocal.Deploy>>): Throwable? =
  state.get().data.deployAttempt.exceptionOrNull()

internal fun AiAgentProjectInDockerLocal.updateData(
  state: AtomicReference<AiAgentState<AiAgentProjectInDockerLocal.Deploy>>,
  updater: (AiAgentProjectInDockerLocal.Deploy) -> AiAgentProjectInDockerLocal.Deploy,
) {
  state.updateAndGet { it.copy(data = updater(it.data)) }
}

internal fun AiAgentProjectInDockerLocal.getProgress(status: DevContainerService.Status): String = when (status) {
  is DevContainerService.Status.BuildingImage -> "Building image"
  is DevContainerService.Status.BuildingProject -> "Building project"
  is DevContainerService.Status.StartingContainer -> "Starting container"
  DevContainerService.Status.ShippingFleet -> "Shipping Fleet to the container"
}

/** What the remote project agent may call here: reading the user's files. */
val aiProjectFunctions: List<AiFunction<*>> = listOf(getFile)

/**
 * The project-template agent run here: it asks the LLM the chat [history] and makes the project of the answer's
 * code blocks (each tagged with its file's path), updating it while the answer streams.
 */
class AiAgentProjectLocal(configuration: GrazieCloudConfiguration) :
  AiAgentLocalBase<AiProject>(AgentId.ProjectGeneration, configuration, AiProject(AiProjectNode.ROOT, emptyMap())) {
  override suspend fun run(pluginScope: PluginScope, history: List<LLMChatMessage>, callback: AiAgentClient.Callback<AiProject>): AiAgentState<AiProject> {
    val answer = StringBuilder()
    val result = runCatching {
      withGrazieClient(configuration) { client ->
        callLLMWithFunctions(client, Prompt(actionsSmartLlmModel, emptyList(), history)).collect { event ->
          if (event !is AiStreamEvent.AiMessage) return@collect
          answer.append(event.message)
          update(callback) { AiAgentState.InProgress(projectOf(answer.toString()), "Generating project files") }
        }
      }
    }
    update(callback) { state ->
      result.exceptionOrNull()?.let { AiAgentState.Error("Project generation failed", it.message ?: "", state.data, it.stackTraceToString()) }
      ?: AiAgentState.Completed(projectOf(answer.toString()), history + LLMChatAssistantMessage(answer.toString()))
    }
    return state.get()
  }

  private fun projectOf(answer: String): AiProject {
    val files = buildIntermediateChunks(answer).filterIsInstance<IntermediateChunk.CodeSnippet>()
      .filter { !it.language.isNullOrBlank() && '/' in it.language!! || it.language?.contains('.') == true }
      .associate { "/" + it.language!!.trimStart('/') to it.content }
    // The paths are relative to the project root, as the system prompt asks, so the files go below the unnamed root.
    return AiProject(AiProjectNode.ROOT, emptyMap(), answer).addFiles(files)
  }
}
