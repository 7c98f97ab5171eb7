// Stand-in for the LLM service client's terminal context (ai.grazie.code.features.terminal): what the terminal features are told about the machine, the shell and its history.
package ai.grazie.code.features.terminal

interface DeviceMetadataProvider {
  suspend fun operatingSystem(): String
}

interface TerminalMetadataProvider {
  suspend fun shell(): String
  suspend fun workingDirectory(): String?
}

/** The last [n] commands, oldest first. */
interface TerminalHistoryProvider<C> {
  suspend fun history(n: Int): List<C>
}

internal suspend fun terminalContext(device: DeviceMetadataProvider, terminal: TerminalMetadataProvider): String =
  "Operating system: ${device.operatingSystem()}. Shell: ${terminal.shell()}." +
  (terminal.workingDirectory()?.let { " Working directory: $it." } ?: "")
