package fleet.ai.frontend.actions

import fleet.ai.frontend.AiActions
import fleet.common.ai.AiProject
import fleet.common.fs.openLocalWorkspace
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.buildAction
import java.io.File
import java.nio.file.Files

/** Writes the project's files into a new folder named after it and opens that folder as the workspace. */
fun newAiProjectFromAction(pluginScope: PluginScope, project: AiProject): Action =
  buildAction(AiActions.AiProjectCreate.trigger, AiActions.AiProjectCreate.name) {
    callback {
      pluginScope.launch {
        val dir = Files.createTempDirectory(project.fileTree.name.trim('/').ifEmpty { "ai-project" }).toFile()
        project.content.forEach { (path, text) -> File(dir, path.trimStart('/')).apply { parentFile.mkdirs() }.writeText(text) }
        openLocalWorkspace(dir)
      }
    }
  }
