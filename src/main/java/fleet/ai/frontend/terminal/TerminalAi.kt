package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.common.run.api.RunNodeEntity
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.terminalContextDataKey
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.Query
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.query
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.withContext
import noria.model.Action
import noria.model.Trigger
import noria.model.buildAction
import noria.model.registerActions
import kotlin.jvm.internal.Ref

/** Asks the AI to fix the last command of [context]'s terminal and types its answer at the prompt; [onFirst] runs at the first part. */
internal suspend fun fixCommandAI(pluginScope: PluginScope, configuration: GrazieCloudConfiguration, context: TerminalContext, onFirst: suspend () -> Unit) {
  FixCommandAiBlock(configuration, context, onFirst)(pluginScope, configuration)
}

/** Types the parts of [stream] at [context]'s prompt, each line break made a "; "; [onFirst] runs at the first part, or at the end of a stream that had none. */
internal suspend fun launchTerminalJob(stream: Flow<String>, context: TerminalContext, onFirst: suspend () -> Unit) {
  var started = false
  try {
    stream.withIndex().collect(LaunchTerminalJobCollector<String>({ started = true; onFirst() }, context))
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

/** For each terminal, keeps the Ask AI hint at an empty prompt and the fix hint after a failed command, while they are wanted. */
internal suspend fun hintWorker() {
  Query { entitiesOfClass(RunNodeEntity::class) }.launchOnEach { runNode ->
    val context = HintTerminalContextProvider(runNode)() ?: return@launchOnEach
    query(HintWorkerState(runNode)).asValuesFlow()
      .collectLatest(HintWorkerTripleCollector(context, runNode, Ref.BooleanRef(), Ref.BooleanRef()))
  }
}

/** The terminal's part of the plug-in: its overlay entities, the fix-command and paste-to-terminal actions, the hint worker. */
fun ContributionScope.registerTerminalAi(pluginScope: PluginScope) {
  register(AIHintOverlayEntityGeneratedRegistrar)
  register(AIInputOverlayEntityGeneratedRegistrar)
  register(ProgressOverlayEntityGeneratedRegistrar)
  contribute(registerActions {
    action(fixCommandAction(pluginScope))
    action(pasteSnippetToTerminalAction(pluginScope))
  })
  worker { HintWorkerFunction() }
}
