/*
 * Tests of the AI chat: answer parsing into chunks, model-called functions, the full request path,
 * drawn snippet buttons, the chat actions, the empty state, history and project templates.
 * Requests go to a client on localhost, and the steps that would need a licence are run with a
 * configuration built by the test. Many tests count entities or dialogs first and then poll until
 * the count changes, because the actions they trigger finish asynchronously. answered builds a tab
 * with one question and its streamed answer, and drawnTexts draws that tab's chat tool, clicks
 * given labels and returns the texts on screen.
 */
package fleet.ai.frontend

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import fleet.ai.common.Prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.internal.AiFunctionArguments
import fleet.ai.frontend.api.internal.AiStreamEvent
import fleet.ai.frontend.api.internal.IntermediateChunk
import fleet.ai.frontend.api.internal.buildIntermediateChunks
import fleet.ai.frontend.api.internal.callLLMWithFunctions
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import fleet.ai.common.MessagePresentation
import fleet.ai.common.prompt
import fleet.ai.common.user
import fleet.ai.frontend.actions.explainSelectedCodeActionRun
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.GrazieToken
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.ai.frontend.api.internal.addMessagesToChat
import fleet.ai.frontend.api.internal.messages
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.ai.frontend.api.internal.requestAndCollect
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.api.FileAddress
import fleet.common.document.ScratchDocumentEntity
import fleet.frontend.clipboard.clipboardText
import fleet.kernel.waitForNotNull
import fleet.frontend.run.impl.terminal.openTerminal
import fleet.frontend.run.impl.terminal.terminalContext
import noria.windowManagement.WindowManager
import fleet.common.HostReports
import fleet.common.fus.EventLogEvent
import fleet.common.ai.AiProject
import fleet.common.ai.AiProjectNode
import fleet.common.ai.addFiles
import fleet.frontend.editor.openVisibleEditor
import fleet.frontend.layout.HostDialogs
import fleet.frontend.layout.ensureWindow
import fleet.kernel.byUidOrNull
import fleet.kernel.change
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.model.ActionContext
import noria.model.ActionRegistry
import noria.model.performAction
import java.io.File
import kotlin.test.Test
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiChatViewType
import fleet.ai.frontend.view.aiAssistantTool
import fleet.ai.frontend.view.chatEmptyState
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.layout.lastShownView
import fleet.frontend.ui.gotoPanel.HostGotoPanels
import fleet.example.settledImage
import noria.NoriaContext
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ChatTest {
  init {
    TestHost.start()
  }

  @Test
  fun `an answer splits into markdown and fenced code, an open fence included`() {
    // "Here:" becomes markdown; the kotlin fence becomes snippet 0; "and" is markdown; the last
    // fence has no language and no closing fence, yet still becomes snippet 1 with language null
    // and body "ls -l".
    val chunks = buildIntermediateChunks("Here:\n```kotlin\nfun a() = 1\n```\nand\n```\nls -l")
    assertEquals(
      listOf(
        IntermediateChunk.MarkdownText("Here:"),
        IntermediateChunk.CodeSnippet(0, "kotlin", "fun a() = 1"),
        IntermediateChunk.MarkdownText("and"),
        IntermediateChunk.CodeSnippet(1, null, "ls -l"),
      ),
      chunks,
    )
  }

  /**
   * Typed arguments over the raw map a function call carries; each property is read through
   * parameter under the name passed to it.
   */
  class SumArgs(raw: Map<String, Any?>) : AiFunctionArguments(raw) {
    val a: Int by parameter("first")
    val b: Int by parameter("second")
  }

  @Test
  fun `a function the model calls runs with its arguments before the answer`() = runBlocking {
    // The function's body adds the two parsed arguments and returns the sum as text.
    val sum = AiFunction("sum", "Adds two numbers", SumArgs::class) { (it.a + it.b).toString() }
    val prompt = Prompt(actionsSmartLlmModel, listOf(LLMChatUserMessage("sum {\"a\": 2, \"b\": 3}")), functions = listOf(sum))
    // All streamed events are collected, so function calls and message parts can be checked
    // together.
    val events = callLLMWithFunctions(SuspendableAPIGatewayClient("http://localhost"), prompt).toList()
    // Exactly one function response is expected; with 2 and 3 it is "5".
    val response = events.filterIsInstance<AiStreamEvent.AiFunctionEvent.AiFunctionResponse<*>>().single()
    assertEquals("5", response.result)
    // The answer's message parts, joined, give back the user's text.
    assertEquals("sum {\"a\": 2, \"b\": 3}", events.filterIsInstance<AiStreamEvent.AiMessage>().joinToString("") { it.message })
  }

  @Test
  fun `a New command adds the user's message, and behind the licence check the streamed answer with its code snippet`() = runBlocking {
    val question = "Show me a function:\n```kotlin\nfun answer() = 42\n```"
    val tab = answered(question)
    // The first two chat messages are the question and its answer; the answer's content equals the
    // question.
    val (asked, answer) = tab.chat.messages().filterIsInstance<ChatMessageEntity>()
    assertEquals(question, asked.message.content)
    assertEquals(question, answer.message.content)
    assertTrue(answer.finished)
    val chunks = assertNotNull(answer.chunkedContent)
    assertEquals(ChatMessageChunk.Text.Markdown("Show me a function:"), chunks[0])
    // A code chunk refers to its snippet entity by UID; resolving it must succeed, and its
    // document holds the fenced code.
    val snippet = assertNotNull(assertIs<ChatMessageChunk.CodeSnippet>(chunks[1]).chatSnippetEntityUID.byUidOrNull<AiChatSnippetEntity>())
    assertEquals("fun answer() = 42", snippet.document.text.toString())
    assertTrue(snippet in tab.chat.snippets)
    // Only events tagged with this chat's UID are kept, so events from other tests' chats do not
    // count.
    val logged = HostReports.events.filterIsInstance<EventLogEvent>().filter { it.data["chat"] == tab.chat.uid.id }
    assertEquals(listOf("chat.new", "prompt.sent", "response.received"), logged.map { it.eventId })
    // The first drawing shows the snippet with its header, its read-only editor made as it is drawn.
    assertContains(drawnTexts(tab), "Copy Snippet")
  }

  /** A chat tab whose [question] is answered behind the licence check. */
  private suspend fun answered(question: String): AiAssistantTabEntity {
    // The tab is created the way a user's new chat is, in a fresh or existing window.
    val window = change { ensureWindow() }
    val tab = assertNotNull(navigateAndCreateNewChat(window, null, AiChatSource.User, AiChatType.Default))
    val command = AiChatCommand.New(prompt(actionsSmartLlmModel) { user(question) }, listOf(MessagePresentation.Text.Plain(question)))
    // The user's message is added before the request so the request finds it in the chat.
    addMessagesToChat(command.prompt, command.presentations, tab.chat)
    // Where the licence check would have given a configuration, the test hands one in.
    val configuration = GrazieCloudConfiguration.from("http://localhost", GrazieToken("t"))
    // The answer is streamed and collected into the tab within 10 seconds, or the test fails.
    withTimeout(10_000) { requestAndCollect(TestHost.plugin.pluginScope, tab, configuration) }
    return tab
  }

  /** The texts of the chat tool of [tab], drawn headless as the example's `render` draws it: until it settles; then each of [clicks] is clicked. */
  private suspend fun drawnTexts(tab: AiAssistantTabEntity, vararg clicks: String): List<String> {
    val scene = ImageComposeScene(480, 720) {
      CompositionLocalProvider(LocalPluginScope provides TestHost.plugin.pluginScope) { NoriaContext.aiAssistantTool(tab) }
    }
    return try {
      scene.settledImage()
      // Labels are clicked in the order given, on the settled scene.
      clicks.forEach(scene::click)
      scene.texts().map { it.first }
    } finally { scene.close() }
  }

  @Test
  fun `with the input never focused, the drawn snippet's buttons copy it, open it as a scratch file and paste it to the terminal`() = runBlocking {
    // No input is focused, so the snippet buttons must work without the chat input holding focus.
    ActionContext.focused = ActionContext.Empty
    // The terminal exists before the answer, so Paste to Terminal has a target.
    val terminal = assertNotNull(terminalContext(openTerminal("Snippet terminal")))
    val tab = answered("```bash\necho copied\n```")
    // Scratch files already present are counted so the new one is found by dropping them.
    val scratches = ScratchDocumentEntity.all().size
    drawnTexts(tab, "Copy Snippet", "Create File from Snippet", "Paste to Terminal")
    assertEquals("echo copied", WindowManager.Default.clipboardText)
    // waitForNotNull keeps polling until the first scratch beyond the old count appears.
    val scratch = withTimeout(5000) { waitForNotNull { ScratchDocumentEntity.all().drop(scratches).firstOrNull() } }
    assertEquals("echo copied", scratch.document.text.toString())
    // Waits until the terminal's first execution unit shows the pasted command.
    withTimeout(5000) { waitForNotNull { terminal.captureExecutionUnits().first().command.takeIf { it == "echo copied" } } }
    Unit
  }

  @Test
  fun `the chat view type's new action opens a chat view in the window, its jump action focuses the one shown`() = runBlocking {
    val window = change { ensureWindow() }
    val context = ActionContext.Empty.put(fleet.frontend.actions.FleetDataKeys.window, window)
    // The chat count before the action lets the test detect the chat it opens and, at the end,
    // check that the jump made no second one.
    val chats = AiChatEntity.all().size
    assertTrue(performAction(context, AiActionIds.newAssistantTool))
    withTimeout(10_000) { while (AiChatEntity.all().size == chats) kotlinx.coroutines.delay(20) }
    val opened = assertNotNull(lastFocusedView(AiChatViewType))
    assertEquals(window, opened.window)
    // Opening an editor on a fresh file takes focus away from the chat view.
    val editor = assertNotNull(fleet.frontend.navigation.navigate(FileAddress.local(File(TestHost.workspace, "Jump.kt").apply { writeText("") })))
    assertTrue(performAction(context, AiActionIds.jumpToAssistantTool))
    // The chat view counts as focused again once its focusCounter has reached the editor's.
    withTimeout(10_000) { while (opened.focusCounter < editor.focusCounter) kotlinx.coroutines.delay(20) }
    assertEquals(chats + 1, AiChatEntity.all().size)
  }

  @Test
  fun `an empty chat promotes only the actions that have keys, each beside its keys`() {
    // Binding Alt Enter to the quick-fix trigger gives the AI Actions row keys; the finally
    // removes it so other tests see the keymap unchanged.
    noria.model.Keymap.bindings[noria.model.CommonTrigger.QuickFixes.id] = listOf("Alt", "Enter")
    val scene = ImageComposeScene(480, 720) { NoriaContext.chatEmptyState(AiChatType.Default.emptyState) }
    val rows = try {
      scene.render()
      // Each drawn text is mapped to the vertical centre of its bounds, so texts on one row share
      // a y value.
      scene.texts().associate { it.first to it.second.boundsInRoot.center.y }
    } finally { scene.close(); noria.model.Keymap.bindings.remove(noria.model.CommonTrigger.QuickFixes.id) }
    // Ask AI has no keys here, so it is not promoted.
    assertFalse("Ask AI" in rows)
    // Alt and AI Actions lie on the same row, within 1 pixel.
    assertEquals(rows["Alt"]!!, rows["AI Actions"]!!, 1f)
  }

  @Test
  fun `the drawn chats history link lists the chats with messages newest first and opens the one picked`() = runBlocking {
    val window = change { ensureWindow() }
    // Dates a minute ahead sort these chats before any made by other tests.
    val future = System.currentTimeMillis() + 60_000
    // The empty chat, newest of all, is not listed.
    val (older, _) = listOf("Older", "Newer", "").mapIndexed { i, name ->
      val chat = assertNotNull(navigateAndCreateNewChat(window, null, AiChatSource.User, AiChatType.Default)).chat
      // Older gets future, Newer future + 1 and the empty chat future + 2, so newest first is
      // empty, Newer, Older.
      change { update(chat) { it[AiChatEntity.NameAttr] = name; it[AiChatEntity.DateAttr] = future + i } }
      // Only named chats get a message, leaving the empty one without any.
      if (name.isNotEmpty()) addMessagesToChat(prompt(actionsSmartLlmModel) { user(name) }, listOf(MessagePresentation.Text.Plain(name)), chat)
      chat
    }
    val shown = kotlinx.coroutines.CompletableDeferred<List<String>>()
    // The shown items are captured; returning 1 picks the item at index 1, which is Older once
    // Newer sorts first.
    HostGotoPanels.onShow = { _, items -> shown.complete(items); 1 }
    // The link of an empty chat performs the action in the window it is shown in.
    val scene = ImageComposeScene(480, 720) { NoriaContext.chatEmptyState(AiChatType.Default.emptyState) }
    try {
      scene.render()
      // The link's text starts with "Chats History" and may carry more after it.
      scene.click(scene.texts().first { it.first.startsWith("Chats History") }.first)
    } finally { scene.close() }
    val items = withTimeout(10_000) { shown.await() }
    assertEquals(listOf("Newer", "Older"), items.take(2))
    // Polls until the last shown chat view holds the picked chat.
    withTimeout(10_000) { while ((lastShownView(AiChatViewType)?.userEntity as? AiAssistantTabEntity)?.chat != older) kotlinx.coroutines.delay(20) }
  }

  @Test
  fun `explain selected code stops at the licence check with the sign-in dialog`() = runBlocking {
    val file = File(TestHost.workspace, "Explain.kt").apply { writeText("fun main() {\n  println(1)\n}\n") }
    val editor = assertNotNull(openVisibleEditor(FileAddress.local(file)))
    val window = change { ensureWindow() }
    val action = assertNotNull(ActionRegistry.find(AiActions.ExplainSelectedCode.trigger))
    // Nobody is signed in, so the action is not offered in the editor.
    val context = ActionContext.Empty.put(fleet.frontend.actions.FleetDataKeys.editorEntity, editor).put(fleet.frontend.actions.FleetDataKeys.window, window)
    // The action is refused here, so the test then runs its body directly.
    assertFalse(performAction(context, action))
    val chats = AiChatEntity.all().size
    val dialogs = HostDialogs.shown.size
    // Runs the explain action's body for this editor and window, and waits until it has finished.
    withTimeout(10_000) { explainSelectedCodeActionRun(TestHost.plugin.pluginScope, editor, window).await() }
    // Exactly one dialog was added, and it is the sign-in error.
    assertIs<AiAuthErrorDialog>(HostDialogs.shown.drop(dialogs).single())
    // Stopping at the licence check creates no chat.
    assertEquals(chats, AiChatEntity.all().size)
  }

  @Test
  fun `a command performed in a chat tab reaches its event loop, which stops at the licence check`() = runBlocking {
    val window = change { ensureWindow() }
    val tab = assertNotNull(navigateAndCreateNewChat(window, null, AiChatSource.User, AiChatType.Default))
    // The dialog count before lets the wait below see the dialog the event loop shows.
    val dialogs = HostDialogs.shown.size
    val command = AiChatCommand.NewRequest("Hello", MessagePresentation.Text.Plain("Hello"))
    val context = ActionContext.Empty.put(fleet.ai.frontend.actions.AiDataKeys.aiChatTab, tab).put(fleet.ai.frontend.actions.AiDataKeys.aiChatCommand, command)
    assertTrue(performAction(context, AiActions.ChatCommand.trigger))
    withTimeout(10_000) { while (HostDialogs.shown.size == dialogs) kotlinx.coroutines.delay(20) }
    assertIs<AiAuthErrorDialog>(HostDialogs.shown.last())
    // The loop stops before adding the request's message to the chat.
    assertTrue(tab.chat.messages().isEmpty())
  }

  @Test
  fun `a project template's Create Workspace writes its files into the empty folder chosen`() = runBlocking {
    // The template's paths are under the root node's path "/demo", and the files land relative to
    // it.
    val project = AiProject(AiProjectNode("demo", "/demo"), emptyMap())
      .addFiles(mapOf("/demo/src/Main.kt" to "fun main() {}", "/demo/README.md" to "# Demo"))
    // A folder holding x.txt, so it is not empty.
    val notEmpty = File(TestHost.workspace, "taken").apply { mkdirs(); resolve("x.txt").writeText("x") }
    val empty = File(TestHost.workspace, "fresh").apply { mkdirs() }
    // The folder dialog answers the non-empty folder first, then the empty one; the action must
    // pass over the first and use the second.
    fleet.frontend.fsd.HostFolderDialogs.answers.addAll(listOf(FileAddress.local(notEmpty), FileAddress.local(empty)))
    val window = change { ensureWindow() }
    val action = fleet.ai.frontend.actions.newAiProjectFromAction(TestHost.plugin.pluginScope, project)
    assertTrue(performAction(ActionContext.Empty.put(fleet.frontend.actions.FleetDataKeys.window, window), action))
    // Polls until the template's main file is written.
    withTimeout(10_000) { while (!File(empty, "src/Main.kt").exists()) kotlinx.coroutines.delay(20) }
    assertEquals("fun main() {}", File(empty, "src/Main.kt").readText())
    assertEquals("# Demo", File(empty, "README.md").readText())
    // The non-empty folder still holds only its own file.
    assertEquals(listOf("x.txt"), notEmpty.list()!!.toList())
  }
}
