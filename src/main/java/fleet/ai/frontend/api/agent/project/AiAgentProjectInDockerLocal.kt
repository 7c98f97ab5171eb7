/*
 * Generates a dev container setup for an AI-built project and drives a language model through
 * deploying it. run first asks the model, in parallel, for a devcontainer.json and a Dockerfile,
 * validates both and passes them to addFilesAndStartDeploy. It then runs model rounds in which the
 * model may call three tools: two recreate the project on disk and build, start and launch it in a
 * container, and the third ends the run with a user-facing Error. Every step reads and writes one
 * shared AtomicReference state, whose Deploy data holds the last deploy result, whether a tool ran
 * this round, the round count and the image and container in use. A run that ends in Error deletes
 * the project directory.
 */
package fleet.ai.frontend.api.agent.project

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import fleet.ai.common.prompt
import fleet.ai.common.user
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.frontend.api.agent.common.AgentId
import fleet.ai.frontend.api.agent.common.AiAgentClient
import fleet.ai.frontend.api.agent.common.AiAgentLocalBase
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiProjectGeneration.mapSuccess
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.internal.AiEmptyArguments
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.internal.AiFunctionArguments
import fleet.api.FileAddress
import fleet.api.child
import fleet.api.name
import fleet.common.FsService
import fleet.common.ai.AiProject
import fleet.common.ai.AiProjectFile
import fleet.frontend.devcontainer.DevContainerContext
import fleet.frontend.devcontainer.DevContainerId
import fleet.frontend.devcontainer.DevContainerService
import fleet.frontend.devcontainer.DevContainerSupportEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities
import fleet.util.async.catching
import fleet.util.logging.KLoggers
import fleet.util.serialization.defaultJson
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.atomic.AtomicReference

/** Model rounds a deploy gets before it ends in Error. */
private const val MAX_DEPLOY_RETRIES = 5

/**
 * The initial data carries a failed deployAttempt, so isDeploySuccess stays false until a build
 * chain reaches its onSuccess step.
 */
class AiAgentProjectInDockerLocal(
  configuration: GrazieCloudConfiguration,
  project: AiProject,
  val devContainer: DevContainerSupportEntity,
  val fsService: FsService,
  val projectDir: FileAddress,
  val devcontainerChooser: DevcontainerChooser,
) : AiAgentLocalBase<AiAgentProjectInDockerLocal.Deploy>(AgentId.ProjectGeneration, configuration, Deploy(Result.failure(IllegalStateException("No deploy happened")), false, project)) {

  /**
   * Agent data copied on each state change; deployAttempt becomes a success only in
   * buildAndRunWorkspace, and containerId and imageName are cleared at the start of every round.
   */
  data class Deploy(
    val deployAttempt: Result<Any>,
    val functionCalled: Boolean,
    val project: AiProject,
    val retry: Int = 0,
    val containerId: DevContainerId? = null,
    val imageName: String? = null,
    val redeploy: Boolean = false,
    val finished: Boolean = false,
  )

  /**
   * Supplies image and container names and picks the container to use; with the defaults a project
   * directory named demo gives "fleet-image-demo" and "fleet-container-demo".
   */
  interface DevcontainerChooser {
    fun imageName(dirName: String): String = "fleet-image-$dirName"
    fun containerName(dirName: String): String = "fleet-container-$dirName"
    suspend fun choose(
      pluginScope: PluginScope,
      imageName: String,
      containerName: String
    ): Result<DevContainerId>
  }

  override suspend fun run(
    pluginScope: PluginScope,
    history: List<LLMChatMessage>,
    callback: AiAgentClient.Callback<Deploy>,
  ): AiAgentState<Deploy> {
    withEntities(devContainer, fsService) {
      update(callback) { AiAgentState.InProgress(state.get().data) }

      // The two model requests must finish before any deploy; if either file fails to generate or
      // validate, the exception leaves run here, before the loop and before the cleanup below.
      val files = createDevcontainerFiles()
      update(callback) { addFilesAndStartDeploy(files)(it.data) }

      tryBuildDevContainerInLoop(pluginScope, callback)
    }

    // Any exit from the loop without a successful deploy ends in Error; one already set keeps its title and message.
    if (!state.isDeploySuccess() && state.get() !is AiAgentState.Error) {
      update(callback) { AiAgentState.Error(it.data, "Deploy failed") }
    }

    // Read once after the Error check above, so the returned state and the cleanup decision see
    // the same value.
    val finalState = state.get()
    if (finalState is AiAgentState.Error) {
      // cleanup in case of error
      fsService.delete(projectDir.path, recursive = true)
    }

    return finalState
  }

  /**
   * Builds and runs the workspace from the files already on disk; unlike rebuildWorkspace it does
   * not delete and recreate the project directory first.
   */
  suspend fun launchFleet(
    pluginScope: PluginScope,
    callback: AiAgentClient.Callback<Deploy>,
  ): Result<Any?> {
    return buildAndRunWorkspace(pluginScope, callback)
  }

  private suspend fun tryBuildDevContainerInLoop(
    pluginScope: PluginScope,
    callback: AiAgentClient.Callback<Deploy>,
  ) {
    // Runs one model round per pass, at most MAX_DEPLOY_RETRIES. It stops once a deploy succeeds or a tool has moved
    // the state out of InProgress, for example to Error.
    while (!state.isDeploySuccess() && state.get() is AiAgentState.InProgress && state.get().data.retry < MAX_DEPLOY_RETRIES) {
      // Counts the round and resets the per-round fields so a tool call from an earlier round cannot hide a fatal
      // error in this one.
      state.updateData { IncrementRetry(it).copy(containerId = null, imageName = null, functionCalled = false) }

      val functions = listOf(
        deployProjectTool(pluginScope, callback),
        updateFileAndRedeployTool(pluginScope, callback),
        notifyUserAboutFatalErrorTool(pluginScope, callback),
      )
      val prompt = prompt(actionsSmartLlmModel, functions = functions, temperature = 0.1, numberOfChoices = 10) {
        user("Deploy the project '${state.project.fileTree.name}' in a dev container")
      }
      // When the model calls a tool, that tool changes state while this request runs, so the
      // checks below read state after the round.
      val result = requestLLM(prompt)
      // a failed deploy counts as fatal only when the model called no tool; an Error a tool set is kept as it is
      val fatalError = result.exceptionOrNull() ?: state.exception?.takeIf { !state.isFunctionCalled() }
      if (fatalError != null && state.get() !is AiAgentState.Error) {
        update(callback) { AiAgentState.Error(it.data, fatalError.message ?: "Unknown error") }
        return
      }
    }
  }

  /**
   * Deletes the project directory and writes state.project to it again, so every deploy starts
   * from the project the state holds; a failure here returns before any build step.
   */
  private suspend fun rebuildWorkspace(pluginScope: PluginScope, callback: AiAgentClient.Callback<Deploy>): Result<Any?> {
    catching {
      fsService.delete(projectDir.path, recursive = true).getOrThrow()
      AiProjectGeneration.createOnFs(
        fs = fsService,
        root = projectDir,
        project = state.project,
      )
    }
      .onFailure {
        return Result.failure(it)
      }
    return buildAndRunWorkspace(pluginScope, callback)
  }

  private suspend fun buildAndRunWorkspace(pluginScope: PluginScope, callback: AiAgentClient.Callback<Deploy>): Result<Any?> {
    // A null service gives a failed Result without touching deployAttempt; the calling tool turns
    // it into its error text.
    val containerService = devContainer.service.invoke(projectDir)
                           ?: return Result.failure(IllegalStateException("Devcontainer service is not available"))

    // Each status from the container service is shown as InProgress with one of the progress
    // labels defined at the end of the class.
    val listener = object : DevContainerService.Listener {
      override suspend fun onUpdate(status: DevContainerService.Status) {
        update(callback) { AiAgentState.InProgress(it.data, status.progress) }
      }
    }

    val imageName = devcontainerChooser.imageName(projectDir.name)
    val containerName = devcontainerChooser.containerName(projectDir.name)
    val devContainerContext = devContainerContext(pluginScope)
    // The image name is recorded before the build starts, so it is in the state even when the
    // build fails.
    state.updateData { it.copy(imageName = imageName) }

    return containerService.buildImage(devContainerContext, imageName, listener)
      .mapSuccess { devcontainerChooser.choose(pluginScope, imageName, containerName) }
      .mapSuccess { containerId -> containerService.start(devContainerContext, containerId, containerName, listener) }
      .mapSuccess { containerId ->
        state.updateData { it.copy(containerId = containerId) }
        containerService.buildProject(devContainerContext, containerId, containerName, listener)
      }
      .onSuccess {
        // Marking deployAttempt as a success is what ends the round loop; the second update
        // re-wraps the data as InProgress without passing a progress text.
        update(callback) { it.copy(data = it.data.copy(deployAttempt = Result.success(Unit))) }
        update(callback) { AiAgentState.InProgress(it.data) }
      }
      .onFailure { err ->
        KLoggers.logger(AiAgentProjectInDockerLocal::class).error(err) { "Fleet ship error" }
        // A tool-driven deploy records its failure here and also returns it as text to the model,
        // which may then try another round.
        update(callback) { it.copy(data = it.data.copy(deployAttempt = Result.failure(err))) }
      }
      .mapSuccess { runWorkspace(callback, containerService, devContainerContext, containerName, listener) }
  }

  /**
   * Starts the built container and opens the workspace in it: "Fleet shipped" and then Completed, or Error when a
   * step fails.
   */
  private suspend fun runWorkspace(
    callback: AiAgentClient.Callback<Deploy>,
    containerService: DevContainerService,
    context: DevContainerContext,
    containerName: String,
    listener: DevContainerService.Listener,
  ): Result<Any?> {
    // containerId is cleared at the start of every round and set only in buildAndRunWorkspace, so
    // a missing id means this round did not get that far.
    val containerId = state.get().data.containerId ?: return Result.failure(IllegalStateException("No container was built"))
    return StartNamedContainer(containerService, context, containerName, listener)(containerId)
      .mapSuccess(LaunchWorkspaceInContainer(this, containerService, context, containerName, listener))
      .mapCatching { it.await() }
      .onSuccess {
        // The shipped progress step is sent before the Completed state, so callers see both in
        // that order.
        update(callback) { WorkspaceShippedProgress(it.data) }
        update(callback) { CompleteWorkspaceLaunch(it.data) }
      }
      .onFailure { err -> update(callback) { WorkspaceLaunchFailed(err)(it.data) } }
  }

  private fun deployProjectTool(pluginScope: PluginScope, callback: AiAgentClient.Callback<Deploy>): AiFunction<AiEmptyArguments> {
    // Resetting deployAttempt first means only a deploy made during this call can count as a
    // success. Once the state is Error, every tool answers "Abort" without changing anything else.
    return AiFunction("DeployProject", "Performs container deploy with a project build", AiEmptyArguments::class) { _: AiEmptyArguments ->
      state.updateData { it.copy(deployAttempt = Result.failure(IllegalStateException("No deploy attempt happened"))) }

      if (state.get() is AiAgentState.Error) {
        return@AiFunction "Abort"
      }

      state.updateData { it.copy(functionCalled = true) }
      update(callback) { AiAgentState.InProgress(state.get().data) }

      // On failure, the stack trace goes back to the model as the tool's result so that the next
      // call can correct the files.
      val deploy = rebuildWorkspace(pluginScope, callback)
      if (deploy.isSuccess) {
        "Completed"
      }
      else {
        "Error in deploy:\n\n${deploy.exceptionOrNull()?.stackTraceToString()}"
      }
    }
  }

  private fun updateFileAndRedeployTool(pluginScope: PluginScope, callback: AiAgentClient.Callback<Deploy>): AiFunction<FixFileArgs> {
    return AiFunction("UpdateFileAndRedeploy", "Updates file content and repeats container deploy with a project build when build process fails", FixFileArgs::class) { args: FixFileArgs ->
      state.updateData { it.copy(deployAttempt = Result.failure(IllegalStateException("No deploy attempt happened"))) }
      if (state.get() is AiAgentState.Error) {
        return@AiFunction "Abort"
      }

      state.updateData { it.copy(functionCalled = true) }
      // rebuildWorkspace writes state.project to disk, so this update must come first for the
      // fixed content to reach the build.
      update(callback) { AddFixedFile(args)(it.data) }
      val deploy = rebuildWorkspace(pluginScope, callback)
      if (deploy.isSuccess) {
        "Completed"
      }
      else {
        deploy.exceptionOrNull()?.stackTraceToString() ?: "Unknown error"
      }
    }
  }

  private fun notifyUserAboutFatalErrorTool(pluginScope: PluginScope, callback: AiAgentClient.Callback<Deploy>): AiFunction<AbortArgs> {
    return AiFunction("NotifyUserAboutFatalError", "Notifies user about unrecoverable error with meaningful message to user", AbortArgs::class) { args: AbortArgs ->
      state.updateData { it.copy(deployAttempt = Result.failure(IllegalStateException("No deploy attempt happened"))) }
      if (state.get() is AiAgentState.Error) {
        return@AiFunction "Abort"
      }

      // cleanup in case of error
      fsService.delete(projectDir.path, recursive = true)
      update(callback) { AiAgentState.Error(it.data, args.title, args.message) }

      "Successfully notified"
    }
  }

  /**
   * Both model requests run in one coroutineScope, so a failure in either cancels the other and is
   * thrown to run. The results are placed under .fleet, where devContainerContext looks for
   * devcontainer.json.
   */
  private suspend fun createDevcontainerFiles(): Map<String, String> {
    val projectName = state.project.fileTree.name
    return coroutineScope {
      val getDevcontainerJson = async {
        getDevcontainerJsonPrompt(projectName)
          .getLLMValue("devcontainer.json file")
          .mapCatching { it.content }
          .map { JsonLmProjectFile("devcontainer.json", it) }
      }

      val getDockerfile = async {
        getDockerfilePrompt(projectName, null)
          .getLLMValue("Dockerfile")
          .map { JsonLmProjectFile("Dockerfile", it) }
      }

      val devFiles = awaitAll(getDevcontainerJson, getDockerfile).map { file ->
        file
          .mapSuccess { validateFiles(it) }
          .getOrThrow()
      }

      mapOf(
        ".fleet/Dockerfile" to devFiles.first { it.name == "Dockerfile" }.content,
        ".fleet/devcontainer.json" to devFiles.first { it.name == "devcontainer.json" }.content
      )
    }
  }

  /**
   * Only the two expected file names pass; any other name fails. A success returns the file that
   * was passed in.
   */
  internal fun validateFiles(file: AiProjectFile): Result<AiProjectFile> {
    val result = when (file.name) {
      "Dockerfile" -> validateDockerfile(file.content)
      "devcontainer.json" -> validateDevcontainerJson(file.content)
      else -> Result.failure(IllegalStateException("Unexpected file $file"))
    }
    return result.map { file }
  }

  private fun validateDockerfile(dockerfile: String): Result<String> {
    return runCatching {
      // Matching is by case-insensitive line prefix, so an indented directive is not seen. For
      // example, a file that contains "WORKDIR /app" and no line starting with ENTRYPOINT passes,
      // while one with "entrypoint [\"run\"]" fails the first check.
      dockerfile.lines().also { lines ->
        val entrypoint = lines.findLast { it.startsWith("entrypoint", true) }
        check(entrypoint == null) { "'CMD' docker command must be used instead of 'ENTRYPOINT'" }
        val workdir = lines.firstOrNull { it.startsWith("workdir", true) }
        check(workdir != null) { "'WORKDIR' docker command must be used" }
      }
      dockerfile
    }
  }

  private fun validateDevcontainerJson(devcontainerStr: String): Result<String> {
    return runCatching {
      // Input that is not valid JSON, or not a JSON object, throws here and runCatching turns it
      // into a failure.
      val devcontainerJson = defaultJson.parseToJsonElement(devcontainerStr).jsonObject
      val build = devcontainerJson["build"]?.jsonObject
      val dockerfile = build?.get("dockerfile")?.jsonPrimitive?.content
      // A missing build object or dockerfile key gives null and fails this check.
      check(dockerfile == ".fleet/Dockerfile") {
        "devcontainer.json must contain 'build' instructions with reference of Docker file located in '.fleet/Dockerfile' path"
      }
      // For example, {"build":{"dockerfile":".fleet/Dockerfile"},"remoteUser":"root"} comes out as
      // a pretty-printed object that holds only build.
      val keysToRemove = setOf("extensions", "remoteUser", "postCreateCommand")
      devcontainerJson
        .filterKeys { it !in keysToRemove }
        .let {
          buildJsonObject {
            it.forEach { (key, value) ->
              put(key, value)
            }
          }.prettyString()
        }
    }
  }

  /**
   * The two fields are read through parameter delegates from the arguments the model sends with
   * NotifyUserAboutFatalError, and they become the Error's title and message.
   */
  class AbortArgs(rawParameters: Map<String, Any>) : AiFunctionArguments(rawParameters) {
    val title: String by parameter("Short title of error message")
    val message: String by parameter("Markdown text with instruction to fix failure")
  }

  /**
   * Points at the devcontainer.json written under .fleet and mounts the project as a volume at
   * /home/root/app.
   */
  private fun devContainerContext(pluginScope: PluginScope) = DevContainerContext(
    pluginScope,
    projectDir,
    projectDir.child(".fleet/devcontainer.json"),
    DevContainerContext.ContainerPath.Volume("/home/root/app"),
  )

  private fun AtomicReference<AiAgentState<Deploy>>.isDeploySuccess() = get().data.deployAttempt.isSuccess

  private fun AtomicReference<AiAgentState<Deploy>>.isFunctionCalled() = get().data.functionCalled

  private val AtomicReference<AiAgentState<Deploy>>.project
    get() = get().data.project

  private val AtomicReference<AiAgentState<Deploy>>.exception get() = get().data.deployAttempt.exceptionOrNull()

  /**
   * updateAndGet may apply the updater more than once if another update lands at the same time, so
   * updaters here only copy data and have no side effects.
   */
  private fun AtomicReference<AiAgentState<Deploy>>.updateData(updater: (Deploy) -> Deploy) {
    updateAndGet { it.copy(data = updater(it.data)) }
  }

  private fun JsonElement.prettyString(): String = prettyPrintJson.encodeToString(JsonElement.serializer(), this)

  /**
   * A lazily built copy of defaultJson that differs only in pretty printing.
   */
  private val prettyPrintJson: Json by lazy { Json(defaultJson) { prettyPrint = true } }

  /**
   * Maps each build status to the label shown with InProgress. The when must cover every status,
   * because it returns a value.
   */
  private val DevContainerService.Status.progress: String
    get() = when (this) {
      is DevContainerService.Status.BuildingImage -> "Building image"
      is DevContainerService.Status.BuildingProject -> "Building project"
      is DevContainerService.Status.StartingContainer -> "Starting container"
      DevContainerService.Status.ShippingFleet -> "Shipping Fleet to the container"
    }
}
