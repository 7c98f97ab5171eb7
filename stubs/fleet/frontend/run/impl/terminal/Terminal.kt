// Stand-in for the host platform's terminal (fleet.frontend.run.impl.terminal): a terminal session of a run node: the directory it runs in, the commands run so far (added by the host), the text typed at its prompt.
package fleet.frontend.run.impl.terminal

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.entitiesOfClass
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.run.api.RunNodeEntity
import fleet.common.settings.SettingsKey
import fleet.common.settings.querySettingsKey
import fleet.kernel.change
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import noria.model.DataKey

sealed class ExecutionUnitState {
  /** Waiting at the prompt. */
  data object ShellInput : ExecutionUnitState()
  data class ExecutionFinished(val exitCode: Int) : ExecutionUnitState()
}

/** A command of the session: its text, where it starts in the terminal's text, its state. */
data class CapturedExecutionUnit(val command: String, val commandOffset: Int?, val state: ExecutionUnitState)

/** A terminal session: the directory it runs in, its text so far and its units, the newest (the prompt) first. */
interface TerminalSessionEntity : LegacyEntity {
  @CascadeDeleteBy
  var runNode: RunNodeEntity
  var workingDirectory: String?
  var text: String
  var units: List<CapturedExecutionUnit>
}

val terminalShellIntegration: SettingsKey<Boolean> = SettingsKey("terminal.shellIntegration", true)

private const val PROMPT = "$ "

class TerminalContext(val runNodeEntity: RunNodeEntity) {
  private val session: TerminalSessionEntity? get() = lookupOne(TerminalSessionEntity::runNode, runNodeEntity)

  val isImmutable: Boolean? get() = session?.let { false }

  val workingDirectory: String? get() = session?.workingDirectory

  fun captureExecutionUnits(): Sequence<CapturedExecutionUnit> = session?.units?.asSequence() ?: emptySequence()

  /** Whether the shell can run [featureName]: it needs the shell integration. */
  suspend fun validateShell(featureName: String): Boolean = querySettingsKey(terminalShellIntegration)

  /** Types [text] at the prompt, after what is there when [append], otherwise in its place. */
  suspend fun sendInput(text: String, append: Boolean) {
    change {
      val session = session ?: return@change
      val prompt = session.units.first()
      session.units = listOf(prompt.copy(command = if (append) prompt.command + text else text)) + session.units.drop(1)
    }
  }
}

val terminalContextDataKey: DataKey<TerminalContext> = DataKey("terminalContext")

/** The terminal opened last. */
fun activeTerminalContext(): TerminalContext? =
  entitiesOfClass(TerminalSessionEntity::class).lastOrNull()?.let { TerminalContext(it.runNode) }

fun terminalContext(runNode: RunNodeEntity): TerminalContext? =
  lookupOne(TerminalSessionEntity::runNode, runNode)?.let { TerminalContext(runNode) }

fun captureExecutionUnitsFlow(runNode: RunNodeEntity): Flow<Sequence<CapturedExecutionUnit>> =
  query { lookupOne(TerminalSessionEntity::runNode, runNode)?.units.orEmpty() }.asValuesFlow().map { it.asSequence() }

/** Opens a terminal named [name] in [workingDirectory] with an empty prompt. */
suspend fun openTerminal(name: String, workingDirectory: String? = null): RunNodeEntity = change {
  val runNode = new(RunNodeEntity::class) { this.name = name }
  new(TerminalSessionEntity::class) {
    this.runNode = runNode
    this.workingDirectory = workingDirectory
    text = PROMPT
    units = listOf(CapturedExecutionUnit("", PROMPT.length, ExecutionUnitState.ShellInput))
  }
  runNode
}

/** Runs what is typed at the prompt as [command], finishing with [exitCode]; a new prompt follows. */
suspend fun RunNodeEntity.runCommand(command: String, exitCode: Int) {
  change {
    val session = lookupOne(TerminalSessionEntity::runNode, this@runCommand) ?: return@change
    val prompt = session.units.first()
    session.text = session.text.take(prompt.commandOffset ?: session.text.length) + command + "\n" + PROMPT
    session.units = listOf(CapturedExecutionUnit("", session.text.length, ExecutionUnitState.ShellInput),
                           prompt.copy(command = command, state = ExecutionUnitState.ExecutionFinished(exitCode))) + session.units.drop(1)
  }
}
