package fleet.ai.frontend

import fleet.common.fs.openLocalWorkspace
import fleet.kernel.plugins.LoadedPlugin
import fleet.kernel.plugins.loadPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.file.Files

/**
 * The plug-in loaded once in the host stand-in, as the example host does, with a fresh folder as
 * the workspace.
 */
object TestHost {
  val workspace: File = Files.createTempDirectory("ai-workspace").toFile()

  val plugin: LoadedPlugin by lazy {
    loadPlugin("fleet.ai.frontend.AiAssistantPlugin", CoroutineScope(SupervisorJob() + Dispatchers.Default)).also {
      loadPlugin("fleet.frontend.language.LanguageSupportPlugin", it.pluginScope)
      runBlocking { openLocalWorkspace(workspace) }
    }
  }

  fun start(): TestHost = apply { plugin }
}
