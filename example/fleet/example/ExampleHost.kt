/*
 * A console host for the AI plug-in. main loads two plug-ins into one coroutine scope, opens the
 * workspace and connects the host's dialog, notification and go-to panel callbacks to printing or
 * to `choose`. It then reads commands from standard input until input ends or `quit` is read. Each
 * command passes the rest of its line to a handler. The terminal is opened by the first valid
 * `run` and reused after that. When the loop ends, the scope is cancelled, waiting at most two
 * seconds.
 */
package fleet.example

import andel.text.TextRange
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.terminal.AIInputOverlayEntity
import fleet.ai.frontend.terminal.submitAiInput
import com.jetbrains.rhizomedb.lookupOne
import fleet.kernel.plugins.PluginScope
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.ai.AiFrontendDataKeys
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.components.HostEditorNotifications
import fleet.frontend.layout.HostDialogs
import fleet.frontend.layout.ensureWindow
import fleet.frontend.notifications.HostNotifications
import fleet.frontend.ui.gotoPanel.HostGotoPanels
import fleet.kernel.change
import noria.model.Trigger
import noria.model.performAction
import fleet.common.fs.openLocalWorkspace
import fleet.common.run.api.RunNodeEntity
import fleet.frontend.editor.openVisibleEditor
import fleet.frontend.run.impl.terminal.activeTerminalContext
import fleet.frontend.run.impl.terminal.captureExecutionUnitsFlow
import fleet.frontend.run.impl.terminal.terminalContextDataKey
import fleet.frontend.editor.components.EditorInterlineEntity
import fleet.frontend.editor.components.anchor
import fleet.kernel.rete.Query
import fleet.kernel.rete.launchOnEach
import com.jetbrains.rhizomedb.entitiesOfClass
import kotlinx.coroutines.awaitCancellation
import fleet.frontend.run.impl.terminal.openTerminal
import fleet.frontend.run.impl.terminal.runCommand
import fleet.kernel.plugins.loadPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Plays the host: loads the plug-in, opens the folder given on the command line as the workspace,
 * and reads commands from standard input.
 */
fun main(args: Array<String>): Unit = runBlocking {
  // With no argument the current directory is used; canonicalFile resolves relative paths.
  val workspace = File(args.firstOrNull() ?: ".").canonicalFile
  // Under the SupervisorJob a failing child coroutine does not cancel its siblings.
  val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
  // Only this plug-in's handle is kept, because its pluginScope is what chat, ask, prompt and
  // render need.
  val plugin = loadPlugin("fleet.ai.frontend.AiAssistantPlugin", scope)
  loadPlugin("fleet.frontend.language.LanguageSupportPlugin", scope)
  openLocalWorkspace(workspace)
  println("Plug-in loaded; workspace $workspace")
  HostDialogs.onShow = { println("Dialog: " + ((it as? AiAuthErrorDialog)?.error?.message ?: it.toString())) }
  HostNotifications.onShow = { println("Notification: ${it.title}") }
  // A go-to panel suspends until `choose` completes the deferred that pickFromList waits on.
  HostGotoPanels.onShow = ::pickFromList
  // The coroutine runs until shutdown cancels the scope.
  scope.launch { printInterlines() }
  // The terminal stays null until the first valid `run` opens it.
  var terminal: RunNodeEntity? = null
  while (true) {
    // End of input returns null and ends the loop the same way `quit` does.
    val line = readlnOrNull()?.trim() ?: break
    // Handlers get the text after the first space, or "" for a bare command, and each treats "" as
    // a usage error.
    val command = line.substringBefore(' ')
    when (command) {
      "" -> continue
      "quit" -> break
      "open" -> openFile(workspace, line.split(Regex("\\s+")).drop(1))
      "action" -> performInFocus(line.substringAfter(' ', "").trim(), workspace)
      "chat" -> sendChat(plugin.pluginScope, line.substringAfter(' ', "").trim())
      "ask" -> askAi(plugin.pluginScope, line.substringAfter(' ', "").trim())
      "prompt" -> submitPrompt(plugin.pluginScope, line.substringAfter(' ', "").trim())
      "show" -> show()
      "render" -> render(plugin.pluginScope, line.substringAfter(' ', "").trim())
      "choose" -> choose(line.substringAfter(' ', "").trim())
      "run" -> {
        val args = line.substringAfter(' ', "").trim()
        val exitCode = args.substringAfterLast(' ').toIntOrNull()
        // The last word is the exit code: "run ls -la 0" runs "ls -la" expecting 0. "run 0" has no
        // space left and prints the usage.
        if (exitCode == null || !args.contains(' ')) println("Usage: run COMMAND EXITCODE")
        else (terminal ?: openTerminal("Terminal", workspace.path).also { terminal = it; printPrompt(scope, it) })
          .runCommand(args.substringBeforeLast(' ').trim(), exitCode)
      }
      else -> println("Unknown command: $command")
    }
  }
  // The plug-in's work winds down before the host's classes go.
  withTimeoutOrNull(2000) { scope.coroutineContext.job.cancelAndJoin() }
}

/** `open FILE [START END]`: opens FILE (relative to the workspace) in an editor, selecting START..END. */
private suspend fun openFile(workspace: File, args: List<String>) {
  // An absolute path is kept as it is; any other path is resolved against the workspace.
  val file = args.firstOrNull()?.let { File(it).takeIf(File::isAbsolute) ?: File(workspace, it) }
  // The range needs exactly two numbers. "open a.kt 3 x" has only one, so the range is null, and
  // because there are extra arguments the usage is printed.
  val range = args.drop(1).mapNotNull { it.toLongOrNull() }.takeIf { it.size == 2 }?.let { (start, end) -> TextRange(start, end) }
  if (file == null || (args.size > 1 && range == null)) return println("Usage: open FILE [START END]")
  // The caret goes to the range end, or to offset 0 when no range is given; a null editor means
  // the file could not be read.
  val editor = openVisibleEditor(FileAddress.local(file.canonicalFile), range?.end ?: 0, range)
  println(if (editor == null) "Cannot read $file" else "Opened ${file.name}" + (range?.let { ", selected ${it.start}..${it.end}" } ?: ""))
}

/**
 * `action ID`: performs the action [id] in the window, the editor the user acted in last and the terminal opened last;
 * the workspace is the folder offered to open in Docker.
 */
private fun performInFocus(id: String, workspace: File) {
  if (id.isEmpty()) return println("Usage: action ID")
  val editor: EditorEntity? = EditorLayoutEntity.all().maxByOrNull { it.userActionTimestamp?.second ?: 0 }?.editor
  // The window is ensured inside change, and its context is the base the action runs in.
  var context = fleet.frontend.layout.windowContext(change { ensureWindow() })
  // The same editor fills both the current and the last editor keys.
  if (editor != null) context = context.put(FleetDataKeys.editorEntity, editor).put(FleetDataKeys.lastEditorEntity, editor)
  // The terminal key is added only while a terminal is active.
  activeTerminalContext()?.let { context = context.put(terminalContextDataKey, it) }
  context = context.put(AiFrontendDataKeys.workspaceInDockerProjectDir, FileAddress.local(workspace))
  // Counting the editor notifications before the action lets only the new ones be printed
  // afterwards.
  val notes = HostEditorNotifications.shown.size
  println(if (performAction(context, Trigger(id))) "Performed $id" else "$id is not available here")
  // The action gets half a second to post editor notifications; this sleep blocks the thread
  // rather than suspending.
  Thread.sleep(500)
  HostEditorNotifications.shown.drop(notes).forEach { println("Editor notification: ${it.second}") }
}

/** `ask TEXT`: types TEXT into the AI input overlay of the terminal used last (opened by `action ai.terminal.askAi`) and submits it. */
private fun askAi(pluginScope: PluginScope, text: String) {
  // The overlay is looked up by the active terminal's run node, so it is null without an active
  // terminal or an opened AI input.
  val overlay = activeTerminalContext()?.let { lookupOne(AIInputOverlayEntity::outputHolder, it.runNodeEntity) }
  if (text.isEmpty() || overlay == null) return println("Usage: ask TEXT, once action ai.terminal.askAi has opened the terminal's AI input")
  submitAiInput(pluginScope, overlay, text)
  println("Submitted to the terminal's AI input")
}

/** Prints what the plug-in types at the terminal's prompt. */
private fun printPrompt(scope: CoroutineScope, terminal: RunNodeEntity) {
  scope.launch {
    // Only the first execution unit's command is watched, "" when there is none;
    // distinctUntilChanged prints each new prompt text once.
    captureExecutionUnitsFlow(terminal).map { it.firstOrNull()?.command.orEmpty() }.distinctUntilChanged()
      .collect { if (it.isNotEmpty()) println("Terminal prompt: $it") }
  }
}

/** Prints each interline (inline prompt, review toolbar) shown in an editor, and when it goes. */
private suspend fun printInterlines() {
  // launchOnEach runs the block once for each interline while it exists and cancels that run when
  // the interline goes away.
  Query { entitiesOfClass(EditorInterlineEntity::class) }.launchOnEach { interline ->
    val what = interline.javaClass.interfaces.firstOrNull()?.simpleName ?: "Interline"
    // The anchor's offset becomes a one-based line number; without an anchor the line prints as
    // null.
    val line = interline.anchor?.let { interline.editor.document.text.lineAtCharOffset(it.offset).lineNumber + 1 }
    println("Shown: $what below line $line")
    // The block waits until cancelled, so "Hidden" prints exactly when the interline leaves the
    // query.
    try { awaitCancellation() } finally { println("Hidden: $what") }
  }
}
