/*
 * Tests of AI code generation in the editor and AI help in the terminal. Generation is run
 * directly through CodeGenerationWithClient with a configuration built by the test, standing where
 * the licence check would have given one, and the terminal tests mostly start from failedCommand,
 * a terminal whose last command failed. Actions are performed by trigger to show that they stop at
 * the licence check, while the functions behind them are called directly to check what they write
 * to the document, the prompt or the notifications. Results appear as entities looked up by their
 * editor or run node, so tests poll for them with waitForNotNull.
 */
package fleet.ai.frontend

import andel.text.TextRange
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookupOne
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.GrazieToken
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.editor.AiCodeGenerationEntity
import fleet.ai.frontend.editor.AiGenerationParams
import fleet.ai.frontend.editor.AiUndoGroupKey
import fleet.ai.frontend.editor.CodeGenerationWithClient
import fleet.ai.frontend.editor.GenerationState
import fleet.ai.frontend.editor.PromptInterlineEntity
import fleet.ai.frontend.editor.ReviewGeneratedFragmentInterlineEntity
import fleet.ai.frontend.terminal.AIHintOverlayEntity
import fleet.ai.frontend.terminal.AIInputOverlayEntity
import fleet.ai.frontend.terminal.askAI
import fleet.ai.frontend.terminal.createStopButton
import fleet.ai.frontend.terminal.providers.FleetTerminalMetadataProvider
import fleet.frontend.run.impl.terminal.view.TerminalToolbar
import fleet.frontend.run.impl.terminal.view.TerminalToolbarButtonEntity
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.Job
import fleet.ai.frontend.terminal.explainCommandAI
import fleet.frontend.layout.renderDialog
import fleet.frontend.notifications.HostNotifications
import androidx.compose.ui.ImageComposeScene
import noria.NoriaContext
import fleet.ai.frontend.terminal.FixCommandHintOverlayEntity
import fleet.ai.frontend.terminal.HintWorkerTripleCollector
import fleet.ai.frontend.terminal.ProgressOverlayEntity
import fleet.ai.frontend.terminal.fixCommandAI
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.frontend.editor.openVisibleEditor
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.openTerminal
import fleet.frontend.run.impl.terminal.runCommand
import fleet.frontend.run.impl.terminal.terminalContext
import fleet.frontend.run.impl.terminal.terminalContextDataKey
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import fleet.util.UID
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.model.ActionContext
import noria.model.Trigger
import noria.model.performAction
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class EditorTerminalTest {
  /**
   * Starting the host as each instance is built gives the plug-in whose scope the tests pass
   * along.
   */
  private val plugin = TestHost.start().plugin
  private val configuration = GrazieCloudConfiguration.from("http://localhost", GrazieToken("t"))
  /**
   * A class with two indented lines inside f, used for caret positions and selections below.
   */
  private val code = "class A {\n  fun f() {\n    val x = 1\n    val y = 2\n  }\n}\n"

  private suspend fun editor(name: String, selection: TextRange? = null): EditorEntity {
    val file = File(TestHost.workspace, name).apply { writeText(code) }
    // The caret goes to the selection's end, or to 0 when there is no selection.
    return assertNotNull(openVisibleEditor(FileAddress.local(file.canonicalFile), selection?.end ?: 0, selection))
  }

  private suspend fun generate(editor: EditorEntity, prompt: String, selection: TextRange?): AiCodeGenerationEntity {
    // Behind the licence check: the configuration the check would have given.
    CodeGenerationWithClient(selection, null, editor, prompt, null, UID.random(), AiReports.InlinePrompt("kotlin"),
                             AiUndoGroupKey(1), null, configuration, plugin.pluginScope)(plugin.pluginScope, configuration)
    // The generation is found by the editor it was attached to.
    return assertNotNull(lookupOne(AiCodeGenerationEntity::editor, editor))
  }

  @Test
  fun `toggling the inline prompt shows and then hides the prompt interline`() = runBlocking {
    val editor = editor("Toggle.kt")
    assertTrue(performAction(AiActionIds.toggleInlineAiPrompt))
    withTimeout(5000) { waitForNotNull { lookupOne(PromptInterlineEntity::editor, editor) } }
    assertTrue(performAction(AiActionIds.toggleInlineAiPrompt))
    // takeIf yields the editor only once no prompt interline refers to it, which ends the wait.
    withTimeout(5000) { waitForNotNull { editor.takeIf { lookupOne(PromptInterlineEntity::editor, it) == null } } }
    Unit
  }

  @Test
  fun `a generation streams the answer into the document at the caret and ends done`() = runBlocking {
    val editor = editor("Generate.kt")
    // indexOf("val y") + 9 puts the caret after "val y = 2", at the end of that line.
    change { update(editor) { it[EditorEntity.CaretsAttr] = listOf(andel.editor.Caret(andel.editor.CaretPosition(code.indexOf("val y") + 9L))) } }
    val generation = generate(editor, "print hello", null)
    assertEquals(GenerationState.DONE, generation.state)
    val text = editor.document.text.toString()
    // The answer is inserted after the caret on a new line, indented like the caret's line.
    assertTrue(text.startsWith(code.substringBefore("val y") + "val y = 2\n    Respond with a code snippet"), text)
    assertTrue("    Your task is:\n    print hello.\n" in text, text)
    // The code after the caret stays in place.
    assertTrue(text.endsWith("\n  }\n}\n"))
    // A finished generation leaves a review interline for the generated fragment.
    assertNotNull(lookupOne(ReviewGeneratedFragmentInterlineEntity::codeGeneration, generation))
    Unit
  }

  @Test
  fun `a rewrite replaces the selected lines`() = runBlocking {
    val start = code.indexOf("val x")
    // The selection runs from "val x" to two characters into "val y".
    val editor = editor("Rewrite.kt", TextRange(start.toLong(), code.indexOf("val y") + 2L))
    val generation = generate(editor, "swap them", TextRange(start.toLong(), code.indexOf("val y") + 2L))
    assertEquals(GenerationState.DONE, generation.state)
    val params = assertIs<AiGenerationParams.GenerateCode>(generation.params)
    // The selection is widened to whole lines, leading indent included, so both lines are
    // replaced.
    assertEquals("    val x = 1\n    val y = 2", params.toReplace)
    val text = editor.document.text.toString()
    // The answer stands where the two selected lines were.
    assertTrue(text.startsWith("class A {\n  fun f() {\n      Respond with a code snippet that solves the problem"), text)
    assertTrue("\n      swap them\n" in text && text.endsWith("\n  }\n}\n"), text)
    assertTrue("    val x = 1\n    val y = 2\n  }" !in text, text)
  }

  private suspend fun failedCommand(): TerminalContext {
    val runNode = openTerminal("Test terminal", "/work/project")
    // Exit code 127 is what shells give for a command not found.
    runNode.runCommand("gti status", 127)
    return assertNotNull(terminalContext(runNode))
  }

  @Test
  fun `the fix-command action stops at the licence check`() = runBlocking {
    val context = failedCommand()
    // Dialogs left by other tests are deleted so the wait finds the one this action shows.
    change { byEntityType(AiAuthErrorDialog::class).forEach { delete(it) } }
    assertTrue(performAction(ActionContext.Empty.put(terminalContextDataKey, context), Trigger("ai.terminal.fixCommand")))
    withTimeout(5000) { waitForNotNull { byEntityType(AiAuthErrorDialog::class).firstOrNull() } }
    // No progress overlay was started and the prompt is left empty.
    assertNull(lookupOne(ProgressOverlayEntity::outputHolder, context.runNodeEntity))
    assertEquals("", context.captureExecutionUnits().first().command)
  }

  @Test
  fun `behind the licence check the fixed command is typed at the prompt`() = runBlocking {
    val context = failedCommand()
    // The callback passed is empty; the test watches the prompt instead.
    fixCommandAI(plugin.pluginScope, configuration, context) {}
    // The stand-in's answer is the command it was asked to fix, streamed in parts.
    withTimeout(5000) { waitForNotNull { context.captureExecutionUnits().first().command.takeIf { it == "gti status" } } }
    Unit
  }

  @Test
  fun `the hint worker shows the fix hint after a failed command`() = runBlocking {
    val runNode = openTerminal("Hinted terminal")
    val context = assertNotNull(terminalContext(runNode))
    // The plug-in's own hint worker finds no licence and clears this terminal's hints once, as it starts on it.
    delay(1500)
    // Behind the licence check: the state the worker reads with an active licence and no other AI input.
    val job = launch { HintWorkerTripleCollector(context, runNode, Ref.BooleanRef(), Ref.BooleanRef())(Triple(true, false, false)) }
    val askHint = withTimeout(5000) { waitForNotNull { lookupOne(AIHintOverlayEntity::outputHolder, runNode) } }
    // The Ask AI hint does not take focus from the prompt.
    assertEquals(false, askHint.grabFocus)
    context.sendInput("gti status", false)
    // Typing at the prompt takes the Ask AI hint away.
    withTimeout(5000) { waitForNotNull { runNode.takeIf { lookupOne(AIHintOverlayEntity::outputHolder, it) == null } } }
    runNode.runCommand("gti status", 127)
    val hint = withTimeout(5000) { waitForNotNull { lookupOne(FixCommandHintOverlayEntity::runNode, runNode) } }
    // The fix hint sits at the offset where the failed command starts.
    assertEquals(context.captureExecutionUnits().first().commandOffset?.toLong(), hint.offset)
    assertEquals(runNode, hint.outputHolder)
    job.cancel()
  }

  @Test
  fun `Ask AI opens the input at the prompt, whose words behind the licence check become the command typed there`() = runBlocking {
    val context = assertNotNull(terminalContext(openTerminal("Asked terminal")))
    // The Ask AI trigger is performed for this terminal's context.
    assertTrue(performAction(ActionContext.Empty.put(terminalContextDataKey, context), Trigger("ai.terminal.askAi")))
    val input = withTimeout(5000) { waitForNotNull { lookupOne(AIInputOverlayEntity::outputHolder, context.runNodeEntity) } }
    // The input opens where the prompt's command starts.
    assertEquals(context.captureExecutionUnits().first().commandOffset?.toLong(), input.offset)
    askAI(plugin.pluginScope, configuration, input, "list files")
    // Asking closes the input before the answer is typed.
    assertNull(lookupOne(AIInputOverlayEntity::outputHolder, context.runNodeEntity))
    // The stand-in answers with the words it was given.
    withTimeout(5000) { waitForNotNull { context.captureExecutionUnits().first().command.takeIf { it == "list files" } } }
    // The progress overlay goes away once the answer is typed.
    withTimeout(5000) { waitForNotNull { context.takeIf { lookupOne(ProgressOverlayEntity::outputHolder, it.runNodeEntity) == null } } }
    Unit
  }

  @Test
  fun `behind the licence check the explanation of a command is shown as a notification`() = runBlocking {
    val context = failedCommand()
    // The terminal features are told the directory the terminal runs in.
    assertEquals("/work/project", FleetTerminalMetadataProvider(context).workingDirectory())
    explainCommandAI(configuration, context, "gti status")
    // The notification's title is the command that was explained.
    assertEquals("gti status", HostNotifications.shown.last().title)
  }

  @Test
  fun `the terminal's Stop Generating button draws, and clicking it cancels the request and takes the button away`() = runBlocking {
    val context = failedCommand()
    val job = Job()
    // The button is created inside a transaction and tied to the job it cancels.
    change { createStopButton(context, job) }
    ImageComposeScene(480, 60) { TerminalToolbar(context.runNodeEntity) }.apply {
      render()
      // Walks the semantics tree level by level, each level being the children of the one before
      // until none remain, and takes the first node whose text includes "Stop Generating".
      val button = semanticsOwners.first().unmergedRootSemanticsNode.let { root ->
        generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
          .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Stop Generating" } }
      }.boundsInRoot.center
      // A press and a release at the button's centre make one click.
      sendPointerEvent(PointerEventType.Press, button)
      sendPointerEvent(PointerEventType.Release, button)
      close()
    }
    // join returns once the click has cancelled the job.
    withTimeout(5000) { job.join() }
    assertTrue(job.isCancelled)
    // Waits until the toolbar no longer holds the button for this run node.
    withTimeout(5000) { waitForNotNull { context.takeIf { lookupOne(TerminalToolbarButtonEntity::outputHolder, it.runNodeEntity) == null } } }
    Unit
  }

  @Test
  fun `a terminal request to a server that can't be reached shows the connection error banner, drawn by the plug-in`() = runBlocking {
    val context = failedCommand()
    // Banners left by other tests are deleted so the wait finds the new one.
    change { byEntityType(ConnectionErrorBanner::class).forEach { delete(it) } }
    // Names under ".invalid" never resolve, so the request fails to connect.
    fixCommandAI(plugin.pluginScope, GrazieCloudConfiguration.from("http://ai-server.invalid", GrazieToken("t")), context) {}
    val banner = withTimeout(5000) { waitForNotNull { byEntityType(ConnectionErrorBanner::class).firstOrNull() } }
    // Nothing was typed at the prompt.
    assertEquals("", context.captureExecutionUnits().first().command)
    var drawn = false
    // renderDialog returns whether the plug-in drew the banner; one frame is enough to set drawn.
    ImageComposeScene(480, 120) { drawn = NoriaContext.renderDialog(banner, plugin.contributions.contributions) }.apply { render(); close() }
    assertTrue(drawn)
  }
}
