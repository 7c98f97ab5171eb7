package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiReports
import fleet.common.run.api.RunNodeEntity
import fleet.frontend.notifications.commonCategory
import fleet.frontend.notifications.showNotification
import fleet.frontend.run.impl.terminal.ExecutionUnitState
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.terminalContext
import fleet.frontend.run.impl.terminal.terminalContextDataKey
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.Query
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.query
import fleet.kernel.saga
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import noria.model.Action
import noria.model.Trigger
import noria.model.buildAction
import noria.model.registerActions
import java.net.ConnectException
import java.net.UnknownHostException
import kotlin.jvm.internal.Ref

/** Asks the AI to fix the last command of [context]'s terminal and types its answer at the prompt; [onFirst] runs at the first part. */
internal suspend fun fixCommandAI(pluginScope: PluginScope, configuration: GrazieCloudConfiguration, context: TerminalContext, onFirst: suspend () -> Unit) {
  FixCommandAiBlock(configuration, context, onFirst)(pluginScope, configuration)
}

/** Types the parts of [stream] at [context]'s prompt, each line break made a "; "; [onFirst] runs at the first part, or at the end of a stream that had none. */
internal suspend fun launchTerminalJob(stream: Flow<String>, context: TerminalContext, onFirst: suspend () -> Unit) {
  var started = false
  try {
    stream.bannerOnConnectionError().withIndex().collect(LaunchTerminalJobCollector({ started = true; onFirst() }, context))
  }
  finally {
    if (!started) withContext(NonCancellable) { onFirst() }
  }
}

/** The Fix Command with AI action of the terminal in the action's context. */
fun fixCommandAction(pluginScope: PluginScope): Action = buildAction(Trigger("ai.terminal.fixCommand"), "Fix Command with AI") {
  val context = required(terminalContextDataKey)
  dynamic { FixCommandDynamicAction(getValue(context), pluginScope)(this) }
}

/** Ends [this] with the connection error banner instead of failing when the AI service can't be reached. */
private fun Flow<String>.bannerOnConnectionError(): Flow<String> = catch { e ->
  if (e !is UnknownHostException && e !is ConnectException) throw e
  change { ConnectionErrorBannerChange(this) }
}

/** The configuration the licence check gives, or null once it has shown why it refused. */
private suspend fun checkedConfiguration(): GrazieCloudConfiguration? = when (val result = obtainGrazieCloudConfiguration()) {
  is Result.Ok -> result.value
  is Result.Error -> { change { AiAuthErrorChange(result)(this) }; null }
}

/** The Ask AI action of the terminal in the action's context: opens the AI input overlay at its prompt. */
fun askAiAction(pluginScope: PluginScope): Action = buildAction(Trigger("ai.terminal.askAi"), "Ask AI") {
  val context = required(terminalContextDataKey)
  dynamic {
    val terminal = getValue(context)
    val prompt = terminal.captureExecutionUnits().firstOrNull()?.takeIf { it.state is ExecutionUnitState.ShellInput }
    val offset = prompt?.commandOffset ?: return@dynamic
    callback { pluginScope.launch { change { AskAiInputOverlayChange(terminal, offset.toLong())(this) } } }
  }
}

/** Submits [text] typed into [overlay], a terminal's AI input, behind the licence check. */
fun submitAiInput(pluginScope: PluginScope, overlay: AIInputOverlayEntity, text: String) {
  saga(pluginScope) { askAI(pluginScope, checkedConfiguration() ?: return@saga, overlay, text) }
}

/** [overlay] gives way to the progress overlay at its terminal's prompt, where the command [text] asks for is typed, with a Stop button. */
internal suspend fun askAI(pluginScope: PluginScope, configuration: GrazieCloudConfiguration, overlay: AIInputOverlayEntity, text: String) {
  val context = terminalContext(overlay.outputHolder as RunNodeEntity) ?: return
  if (!context.validateShell("Ask AI")) return
  val prompt = context.captureExecutionUnits().first()
  val commandOffset = prompt.commandOffset ?: return
  val progress = change {
    delete(overlay)
    ProgressOverlayChange(context, commandOffset.toLong(), prompt)(this)
  }
  AiReports.TerminalHelp.logNew(context.runNodeEntity.uid)
  val stream = withGrazieClient(configuration) { client -> TerminalCodeEngine(context, client).getTextToCommand().command(text) }
  val aiJob = pluginScope.launch { launchTerminalJob(stream, context, DismissProgressOverlay(progress)) }
  change { createStopButton(context, aiJob) }
}

/** The Explain Command with AI action of the terminal in the action's context: explains the command at its prompt, or else the last one run. */
fun explainCommandAction(pluginScope: PluginScope): Action = buildAction(Trigger("ai.terminal.explainCommand"), "Explain Command with AI") {
  val context = required(terminalContextDataKey)
  dynamic {
    val terminal = getValue(context)
    val command = terminal.captureExecutionUnits().map { it.command }.firstOrNull { it.isNotBlank() } ?: return@dynamic
    callback {
      saga(pluginScope) { explainCommandAI(checkedConfiguration() ?: return@saga, terminal, command) }
    }
  }
}

/** Asks the AI to explain [command] and shows its answer as a notification. */
internal suspend fun explainCommandAI(configuration: GrazieCloudConfiguration, context: TerminalContext, command: String) {
  if (!context.validateShell("Explain Command")) return
  AiReports.TerminalHelp.logNew(context.runNodeEntity.uid)
  val stream = withGrazieClient(configuration) { client -> TerminalCodeEngine(context, client).getCommandToExplanation().explain(command) }
  val explanation = stream.bannerOnConnectionError().toList().joinToString("")
  if (explanation.isNotEmpty()) change { showNotification(commonCategory, message = explanation) }
}

/** For each terminal, keeps the Ask AI hint at an empty prompt and the fix hint after a failed command, while they are wanted. */
internal suspend fun hintWorker() {
  Query { entitiesOfClass(RunNodeEntity::class) }.launchOnEach { runNode ->
    val context = HintTerminalContextProvider(runNode)() ?: return@launchOnEach
    query(HintWorkerState(runNode)).asValuesFlow()
      .collectLatest(HintWorkerTripleCollector(context, runNode, Ref.BooleanRef(), Ref.BooleanRef()))
  }
}

/** The terminal's part of the plug-in: its overlay entities, the fix-command, paste-to-terminal, Ask AI and explain actions, the hint worker. */
fun ContributionScope.registerTerminalAi(pluginScope: PluginScope) {
  register(AIHintOverlayEntityGeneratedRegistrar)
  register(AIInputOverlayEntityGeneratedRegistrar)
  register(ProgressOverlayEntityGeneratedRegistrar)
  contribute(registerActions {
    action(fixCommandAction(pluginScope))
    action(pasteSnippetToTerminalAction(pluginScope))
    action(askAiAction(pluginScope))
    action(explainCommandAction(pluginScope))
  })
  worker { HintWorkerFunction() }
}
