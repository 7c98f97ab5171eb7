package fleet.example

import fleet.common.fs.openLocalWorkspace
import fleet.kernel.plugins.loadPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Plays the host: loads the plug-in, opens the folder given on the command line as the workspace,
 * and reads commands from standard input.
 */
fun main(args: Array<String>) = runBlocking {
  val workspace = File(args.firstOrNull() ?: ".").canonicalFile
  val scope = CoroutineScope(coroutineContext + SupervisorJob())
  loadPlugin("fleet.ai.frontend.AiAssistantPlugin", scope)
  openLocalWorkspace(workspace)
  println("Plug-in loaded; workspace $workspace")
  while (true) {
    val line = readlnOrNull()?.trim() ?: break
    val command = line.substringBefore(' ')
    when (command) {
      "" -> continue
      "quit" -> break
      else -> println("Unknown command: $command")
    }
  }
  scope.cancel()
}
