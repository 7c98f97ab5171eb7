/*
 * Builds a presenter action that offers an AI fix when the newest execution unit is back at shell
 * input and the unit before it finished with a nonzero exit code. When the callback fires, it
 * starts a saga. The saga gets the cloud configuration, checks the shell, places a progress
 * overlay after the command text, logs the request and calls fixCommandAI. The overlay is deleted
 * in the lambda passed to that call.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.delete
import com.jetbrains.rhizomedb.getOrCreate
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.auth.showAiAuthErrorDialog
import fleet.common.settings.querySettingsKey
import fleet.frontend.FeatureFlags
import fleet.frontend.run.impl.terminal.ExecutionUnitState
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.terminalShellIntegration
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.model.PresenterScope

internal class FixCommandDynamicAction(
  private val context: TerminalContext,
  private val pluginScope: PluginScope,
) : Function1<PresenterScope, Unit> {
  override fun invoke(scope: PresenterScope) {
    if (!FeatureFlags.terminalFixCommandAi) {
      return
    }
    val executionUnits = context.captureExecutionUnits().toList()
    // Units are read newest first: index 0 is the current unit and index 1, if present, the one
    // before it. With no units, nothing is registered.
    val currentUnit = executionUnits.firstOrNull() ?: return
    val currentState = currentUnit.state
    val previousState = executionUnits.getOrNull(1)?.state
    if (currentState is ExecutionUnitState.ShellInput && previousState is ExecutionUnitState.ExecutionFinished) {
      val exitCode = previousState.exitCode
      // The callback is skipped on a zero exit code, when shell integration is off in settings, or
      // when isImmutable is true or null.
      if (exitCode != 0 && querySettingsKey(terminalShellIntegration) && context.isImmutable == false) {
        scope.callback {
          saga(pluginScope) {
            // On an error result, the auth error dialog is shown inside a change and the saga ends
            // before any overlay is created.
            val aiCloudConfig = obtainGrazieCloudConfiguration().let { result ->
              when (result) {
                is Result.Ok -> result.value
                is Result.Error -> {
                  change {
                    showAiAuthErrorDialog(result.error)
                  }
                  return@saga
                }
              }
            }
            if (!context.validateShell("Fix Command")) return@saga

            // Without a command offset there is no place to anchor the overlay, so the saga stops.
            val commandStartOffsetRaw = currentUnit.commandOffset ?: return@saga
            val commandStartOffset = commandStartOffsetRaw.toLong()
            // The progress overlay is placed right after the command text
            val progressEntity = change {
              // getOrCreate reuses an overlay already keyed to this run node. The apply block
              // resets the offset so that a reused entity moves too, e.g. start 40 with a
              // 12-character command gives 52.
              getOrCreate(ProgressOverlayEntity::outputHolder, context.runNodeEntity) {
                outputHolder = context.runNodeEntity
                offset = commandStartOffset + currentUnit.command.length
                grabFocus = true
              }.apply {
                val commandLength = currentUnit.command.length
                offset = commandStartOffset + commandLength
              }
            }
            AiReports.TerminalHelp.logNew(context.runNodeEntity.uid)
            // The trailing lambda deletes the progress overlay inside a change.
            fixCommandAI(pluginScope, aiCloudConfig, context) {
              change {
                progressEntity.delete()
              }
            }
          }
        }
      }
    }
  }
}
