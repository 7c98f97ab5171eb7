/*
 * Supplies the facts the AI terminal features ask for: the operating system of this process,
 * finished commands, the shell and the working directory.
 */
package fleet.ai.frontend.terminal.providers

import ai.grazie.code.features.terminal.DeviceMetadataProvider
import ai.grazie.code.features.terminal.TerminalHistoryProvider
import ai.grazie.code.features.terminal.TerminalMetadataProvider
import fleet.frontend.run.impl.terminal.ExecutionUnitState
import fleet.frontend.run.impl.terminal.TerminalContext

/** The machine the terminal runs on. */
class FleetDeviceMetadataProvider(private val context: TerminalContext) : DeviceMetadataProvider {
  /**
   * Read from the JVM's system properties, so it describes the machine running this process.
   */
  override suspend fun operatingSystem(): String = System.getProperty("os.name") + " " + System.getProperty("os.version")
}

/** The commands the terminal ran, oldest first. */
class FleetTerminalHistoryProvider(private val context: TerminalContext) : TerminalHistoryProvider<String> {
  /**
   * Keeps only finished units, takes the first n of them and reverses their order. For example,
   * with finished units listed as c3, c2, c1 and n = 2, the result is [c2, c3].
   */
  override suspend fun history(n: Int): List<String> =
    context.captureExecutionUnits().filter { it.state is ExecutionUnitState.ExecutionFinished }.take(n).map { it.command }.toList().reversed()
}

/** The terminal's shell and the directory it runs in. */
class FleetTerminalMetadataProvider(private val context: TerminalContext) : TerminalMetadataProvider {
  /**
   * The last path segment of this process's SHELL variable, so /bin/zsh gives zsh; when the
   * variable is unset the result is "sh".
   */
  override suspend fun shell(): String = System.getenv("SHELL")?.substringAfterLast('/') ?: "sh"
  override suspend fun workingDirectory(): String? = context.workingDirectory
}
