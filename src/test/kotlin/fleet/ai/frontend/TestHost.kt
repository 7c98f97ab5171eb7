package fleet.ai.frontend

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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

private fun SemanticsNode.texts(): List<Pair<String, SemanticsNode>> =
  config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text to this } + children.flatMap { it.texts() }

/** The texts drawn in the scene, each with the node that shows it. */
fun ImageComposeScene.texts(): List<Pair<String, SemanticsNode>> = semanticsOwners.flatMap { it.unmergedRootSemanticsNode.texts() }

/** Presses and releases the mouse on the middle of the first node drawn with [text]. */
fun ImageComposeScene.click(text: String) {
  val at = texts().first { it.first == text }.second.boundsInRoot.center
  sendPointerEvent(PointerEventType.Press, at)
  sendPointerEvent(PointerEventType.Release, at)
}
