/*
 * Covers new-project generation, Docker deploys by the project agent, the project template chat
 * and its rendering, the workspaceInDocker action, and saving a generated test suite. The model
 * echoes its prompt, so each test places the answer it wants in the prompt: in a user message, or
 * in the name of the deploy folder that the agent's request carries. Folder dialogs take answers
 * queued in HostFolderDialogs.answers. Notifications and dialogs are read from
 * HostNotifications.shown and HostDialogs.shown, and a test counts them before acting so it can
 * wait for a new entry.
 */
package fleet.ai.frontend

import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import andel.editor.SimpleEditorState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import fleet.ai.common.MessagePresentation
import fleet.ai.common.ext.createSnippet
import fleet.ai.common.prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.prompts.aiProjectSystemPrompt
import fleet.ai.common.user
import fleet.ai.frontend.actions.AiDevcontainerChooser
import fleet.ai.frontend.actions.ChatAgentMessageFactory
import fleet.ai.frontend.actions.ProgressCallback
import fleet.ai.frontend.actions.newAiProjectFromAction
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.agent.project.AiAgentProjectInDockerLocal
import fleet.ai.frontend.api.agent.project.AiAgentProjectLocal
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.GrazieToken
import fleet.ai.frontend.api.internal.AiAgentData
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.ai.frontend.api.internal.addMessagesToChat
import fleet.ai.frontend.api.internal.createOptions
import fleet.ai.frontend.api.internal.messages
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.settings.aiSettingNewProjectInDocker
import fleet.ai.frontend.testspark.api.TestGenerationState
import fleet.ai.frontend.testspark.api.saveTestSuite
import fleet.ai.frontend.view.renderAiProjectChunk
import fleet.ai.frontend.view.sendMessageToChat
import fleet.api.FileAddress
import fleet.common.ai.AiProject
import fleet.common.ai.AiProjectNode
import fleet.common.ai.addFiles
import fleet.common.document.ScratchDocumentEntity
import fleet.common.fs.fsService
import fleet.common.settings.HostSettings
import fleet.common.withProgress
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.ai.AiFrontendActionIds
import fleet.frontend.ai.AiFrontendDataKeys
import fleet.frontend.devcontainer.DevContainerId
import fleet.frontend.devcontainer.DevContainerSupportEntity
import fleet.frontend.fsd.HostFolderDialogs
import fleet.frontend.layout.HostDialogs
import fleet.frontend.layout.ensureWindow
import fleet.frontend.notifications.HostNotifications
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.shared
import fleet.kernel.waitForNotNull
import fleet.util.UID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.NoriaContext
import noria.StateCell
import noria.model.ActionContext
import noria.model.ActionRegistry
import noria.model.components.TextInputData
import noria.model.performAction
import noria.ui.events.HandlerScope
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ProjectsTest {
  private val plugin = TestHost.start().plugin
  // Behind the licence check: the configuration the check would have given.
  private val configuration = GrazieCloudConfiguration.from("http://localhost", GrazieToken("t"))
  /**
   * Two-file project, with one file nested under src, used by the rendering test.
   */
  private val project = AiProject(AiProjectNode.ROOT, emptyMap()).addFiles(mapOf("/src/Main.kt" to "fun main() {}", "/README.md" to "# Demo"))

  /**
   * A new folder for a Docker deploy. The model echoes its prompt, so the folder's name carries its answers: the tool
   * call [call], and a block that passes as both the Dockerfile and the devcontainer.json.
   */
  private fun deployFolder(call: String) =
    File(TestHost.workspace, "$call\n```\n{build: {dockerfile: \".fleet\\u002FDockerfile\"},\nWORKDIR: app}\n```\n").apply { mkdirs() }

  /** The Docker deploy agent of [dir], choosing containers with [chooser] or, by default, as the plug-in does. */
  private fun dockerAgent(dir: File, chooser: AiAgentProjectInDockerLocal.DevcontainerChooser? = null): AiAgentProjectInDockerLocal {
    val projectDir = FileAddress.local(dir)
    // The double bang fails the test if the host offers no devcontainer support.
    val support = DevContainerSupportEntity.singleOrNull()!!
    // The root node is named after the folder, and its path is the folder address's path parts
    // joined into one string.
    return AiAgentProjectInDockerLocal(configuration, AiProject(AiProjectNode(dir.name, projectDir.path.joinToString()), emptyMap()), support,
                                       fsService(projectDir)!!, projectDir, chooser ?: AiDevcontainerChooser(support.service(projectDir)!!))
  }

  @Test
  fun `a generated project keeps its top-level files, and Create Workspace writes them all`() = runBlocking {
    // Because the model echoes its prompt, this user message comes back as the answer: two fenced
    // blocks, each tagged with a file path.
    val answer = "The project:\n```src/Main.kt\nfun main() {}\n```\n```README.md\n# Demo\n```"
    val history = listOf(LLMChatSystemMessage(aiProjectSystemPrompt), LLMChatUserMessage(answer))
    // Runs the local project agent with the project system prompt, for at most ten seconds.
    val state = withTimeout(10_000) { AiAgentProjectLocal(configuration).run(plugin.pluginScope, history) {} }
    val folder = File(TestHost.workspace, "generated").apply { mkdirs() }
    // Queues the folder that the folder dialog of Create Workspace will return.
    HostFolderDialogs.answers.add(FileAddress.local(folder))
    val shown = HostNotifications.shown.size
    // The action needs a window in its context.
    val context = ActionContext.Empty.put(FleetDataKeys.window, change { ensureWindow() })
    // The agent's result must be Completed before its project can be turned into the action.
    assertTrue(performAction(context, newAiProjectFromAction(plugin.pluginScope, assertIs<AiAgentState.Completed<AiProject>>(state).data)))
    // A new notification marks the end of the write.
    withTimeout(10_000) { while (HostNotifications.shown.size == shown) delay(20) }
    assertEquals("fun main() {}", File(folder, "src/Main.kt").readText())
    // Both files are written, including the one in the nested src folder.
    assertEquals("# Demo", File(folder, "README.md").readText())
  }

  @Test
  fun `a completed project's tree offers Create in Docker where the setting allows it, and previews the file clicked`() = runBlocking {
    // Enables Docker project creation; the finally block resets the setting whatever happens.
    HostSettings.set(aiSettingNewProjectInDocker, true)
    val tab = navigateAndCreateNewChat(change { ensureWindow() }, null, AiChatSource.User, AiChatType.NewProjectTemplate)!!
    // The chat needs a message that the project chunk can belong to.
    addMessagesToChat(prompt(actionsSmartLlmModel) { user("A demo") }, listOf(MessagePresentation.Text.Plain("A demo")), tab.chat)
    val message = tab.chat.messages().filterIsInstance<ChatMessageEntity>().last()
    // The chunk's options come from a completed state with no further messages.
    val chunk = ChatMessageChunk.ProjectTemplateChunk(project, createOptions(AiAgentState.Completed(project, emptyList()), { false }))
    val scene = ImageComposeScene(480, 640) {
      CompositionLocalProvider(LocalPluginScope provides plugin.pluginScope) { NoriaContext.renderAiProjectChunk(tab, message, chunk, true) }
    }
    try {
      scene.render()
      // The Docker option is present because the setting is on.
      assertContains(scene.texts().map { it.first }, "Open Workspace in Docker")
      // Clicking a file in the tree opens a scratch preview named after it.
      scene.click("README.md")
    } finally {
      scene.close()
      HostSettings.reset(aiSettingNewProjectInDocker)
    }
    // Waits for the latest scratch document named README.md.
    val preview = withTimeout(5000) { waitForNotNull { ScratchDocumentEntity.all().lastOrNull { it.fileName == "README.md" } } }
    assertEquals("# Demo", preview.document.text.toString())
  }

  @Test
  fun `a Docker deploy in an empty folder writes its files, ends Completed with the workspace opened, and Open launches it again`() = runBlocking {
    // The folder name carries a DeployProject call together with the block used as both the
    // Dockerfile and devcontainer.json.
    val dir = deployFolder("app DeployProject")
    val agent = dockerAgent(dir)
    val data = AiAgentData.AiProjectData(agent.state.get().data.project, agent.projectDir)
    val support = DevContainerSupportEntity.singleOrNull()!!
    val tab = navigateAndCreateNewChat(change { ensureWindow() }, null, AiChatSource.WorkspaceInDocker, AiChatType.NewProjectTemplate)!!
    // The message factory is created as a shared entity inside a change.
    val message = change { shared(ChatAgentMessageFactory(tab.chat, { emptyList() }, null, support, data)) }
    // ProgressCallback forwards the agent's progress to the chat message created above.
    val state = withTimeout(20_000) { withProgress("Deploy") { agent.run(plugin.pluginScope, emptyList(), ProgressCallback(it, message, data)) } }

    assertIs<AiAgentState.Completed<*>>(state)
    // Both files are written under .fleet from the block in the folder name.
    assertContains(File(dir, ".fleet/Dockerfile").readText(), "WORKDIR: app")
    assertContains(File(dir, ".fleet/devcontainer.json").readText(), "dockerfile")
    // Completion leaves no meta on the message.
    assertNull(message.meta)
    val shipped = assertIs<ChatMessageChunk.ProjectInDockerChunk>(message.chunkedContent.last())
    // The last chunk of the message carries the container id of the completed state.
    assertEquals(state.data.containerId?.id, shipped.containerId)
    val states = mutableListOf<String>()
    // A fresh agent on the same folder launches Fleet again. Each state is recorded as its
    // progress title while in progress, and as its class name otherwise.
    val launched = withTimeout(10_000) { dockerAgent(dir).launchFleet(plugin.pluginScope) { states += (it as? AiAgentState.InProgress)?.progressTitle ?: it.javaClass.simpleName } }
    assertTrue(launched.isSuccess)
    // Only the last three recorded states are checked, in order.
    assertEquals(listOf("Shipping Fleet to the container", "Fleet shipped", "Completed"), states.takeLast(3))
  }

  @Test
  fun `a file fixed by UpdateFileAndRedeploy is written by the redeploy`() = runBlocking {
    // The model calls UpdateFileAndRedeploy with a new Dockerfile.
    val dir = deployFolder("fix UpdateFileAndRedeploy {\"path\": \".fleet\\u002FDockerfile\", \"content\": \"WORKDIR fixed\"}")
    // The agent must still complete after the redeploy.
    assertIs<AiAgentState.Completed<*>>(withTimeout(20_000) { dockerAgent(dir).run(plugin.pluginScope, emptyList()) {} })
    assertEquals("WORKDIR fixed", File(dir, ".fleet/Dockerfile").readText())
  }

  @Test
  fun `a deploy the model keeps retrying ends Deploy failed after its rounds, and a fatal error it reports keeps its title and message`() = runBlocking {
    // No container can be chosen, so every deploy fails.
    val noContainer = object : AiAgentProjectInDockerLocal.DevcontainerChooser {
      override suspend fun choose(pluginScope: PluginScope, imageName: String, containerName: String) = Result.failure<DevContainerId>(IllegalStateException("No container"))
    }
    // Deploys into a new folder named after the call, with a chooser that always fails, and
    // asserts that the agent ends in Error.
    suspend fun deploy(call: String): AiAgentState.Error<*> =
      assertIs(withTimeout(20_000) { dockerAgent(deployFolder(call), noContainer).run(plugin.pluginScope, emptyList()) {} })
    // A model that keeps calling DeployProject ends, after its rounds, with the message "Deploy
    // failed".
    assertEquals("Deploy failed", deploy("retry DeployProject").message)
    val fatal = deploy("fatal NotifyUserAboutFatalError {\"title\": \"No Docker\", \"message\": \"Install Docker\"}")
    // A reported fatal error keeps its title as the error type and its message unchanged.
    assertEquals("No Docker" to "Install Docker", fatal.type to fatal.message)
  }

  @Test
  fun `text sent in a project template chat is asked with the project system prompt`() = runBlocking {
    val tab = navigateAndCreateNewChat(change { ensureWindow() }, null, AiChatSource.User, AiChatType.NewProjectTemplate)!!
    // The tab's commands go to the test instead of the chat's event loop (which stops at the licence check).
    val sent = Channel<AiChatCommand>(1)
    // Swaps the tab's send channel for a one-slot channel that the test reads.
    change { update(tab) { it[AiAssistantTabEntity.sendChannel] = sent } }
    // Sends the text held in a text input state, as the chat's send handler would.
    HandlerScope.sendMessageToChat(plugin.pluginScope, StateCell(TextInputData(SimpleEditorState(andel.text.Text("A demo")))), tab)
    // The project template tab turns the text into a NewProjectUserRequest, with the input text in
    // both fields.
    assertEquals(AiChatCommand.NewProjectUserRequest("A demo", "A demo"), withTimeout(5000) { sent.receive() })
  }

  @Test
  fun `ai workspaceInDocker opens its chat only when performed, and the request stops at the licence check`() = runBlocking {
    val context = ActionContext.Empty.put(FleetDataKeys.window, change { ensureWindow() })
      .put(AiFrontendDataKeys.workspaceInDockerProjectDir, FileAddress.local(File(TestHost.workspace, "in-docker").apply { mkdirs() }))
    val chats = AiChatEntity.all().size
    val dialogs = HostDialogs.shown.size
    // Presenting the action, unlike performing it, must not create a chat.
    ActionRegistry.find(AiFrontendActionIds.workspaceInDocker)!!.present(context)
    // Leaves time for a chat to appear, if one would, before the count is compared.
    delay(500)
    assertEquals(chats, AiChatEntity.all().size)
    assertTrue(performAction(context, AiFrontendActionIds.workspaceInDocker))
    // Waits for a new dialog, which must be the sign-in error raised by the licence check.
    withTimeout(10_000) { while (HostDialogs.shown.size == dialogs) delay(20) }
    assertIs<AiAuthErrorDialog>(HostDialogs.shown.last())
    // The chat created by performing the action is marked with the WorkspaceInDocker source.
    assertEquals(AiChatSource.WorkspaceInDocker, AiChatEntity.all().last().source)
  }

  @Test
  fun `a generated test suite saved from a chat snippet is written to the folder asked for`() = runBlocking {
    val folder = File(TestHost.workspace, "suites").apply { mkdirs() }
    // Queues the folder that the save dialog will return.
    HostFolderDialogs.answers.add(FileAddress.local(folder))
    val snippet = change { shared { createSnippet(0, null, "kotlin", "class MainTest") } }
    // A completed generation state, with the file name that the suite is saved under.
    val chunk = ChatMessageChunk.UnitTestGenerationChunk(TestGenerationState(completed = true), UID.random(), "MainTest.kt", "", null, null)
    // The content passed here, not the snippet's own text, is what gets written to the file.
    saveTestSuite(snippet, chunk, "class MainTest {}")
    assertEquals("class MainTest {}", File(folder, "MainTest.kt").readText())
    // The latest notification confirms the save.
    assertEquals("The test suite was successfully saved", HostNotifications.shown.last().title)
  }
}
