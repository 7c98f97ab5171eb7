/*
 * Registers an action that turns a project directory into a tree of AiProjectNode entries plus a
 * map of small file contents, and sends the result to a new AI chat. The callback runs a saga that
 * resolves the file system, builds the project, then opens the chat. buildAiProject wraps the
 * recursive traverse in catching, so any listing or read failure becomes one failed Result. That
 * failure is reported as a notification and no chat is created.
 */
package fleet.ai.frontend.actions

import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.api.FileAddress
import fleet.api.FileInfo
import fleet.api.ProtocolPath
import fleet.api.isDirectory
import fleet.api.name
import fleet.api.readFile
import fleet.common.FsService
import fleet.common.ai.AiProject
import fleet.common.ai.AiProjectNode
import fleet.common.ai.add
import fleet.common.fs.fsService
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.ai.AiFrontendActionIds
import fleet.frontend.ai.AiFrontendDataKeys
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.async.catching
import noria.model.Action
import noria.model.buildAction

/**
 * These exclusions apply only to names that match no entry in filesToInclude; the suffix and
 * substring checks ignore case.
 */
private val extensionsToIgnore: Set<String> = setOf(".png", ".jpg", ".jpeg", ".webp", ".mp4", ".mp3", ".mkv", ".ogg", ".wav", ".py", ".kt", ".java", ".rs")
private val filesToIgnore: Set<String> = setOf("license", "contributing", "code_of_conduct")
/**
 * Matched as case-sensitive substrings, so "setup.py" is kept even though ".py" is excluded.
 */
private val filesToInclude: Set<String> = setOf("setup", "install", "build", "make", "settings")

fun aiProjectInDockerAction(pluginScope: PluginScope): Action =
  buildAction(AiFrontendActionIds.workspaceInDocker.id,
    "AI Open Workspace in Docker") {
    val projectDirReq = required(AiFrontendDataKeys.workspaceInDockerProjectDir)
    val windowReq = required(FleetDataKeys.window)
    allowSupervisor()
    dynamic {
      val projectDir = getValue(projectDirReq)
      val window = getValue(windowReq)
      callback {
        pluginScope.saga(window) {
          val fs = fsService(projectDir)
          // Without a file system the saga ends after the notification.
          if (fs == null) {
            notifyError(pluginScope, "File system is unavailable for '${projectDir.path.joinToString()}'")
            return@saga
          }
          val project: AiProject = buildAiProject(fs, projectDir)
            .getOrElse {
              notifyError(pluginScope, "Failed to build project")
              return@saga
            }

          // If no chat item is returned, the safe calls drop the request silently.
          val aiChatItem = navigateAndCreateNewChat(window, null, AiChatSource.WorkspaceInDocker, AiChatType.NewProjectTemplate)
          aiChatItem
            ?.sendChannel
            ?.send(AiChatCommand.ProjectInDockerRequest(aiProject = project, projectDir = projectDir))
        }
      }
    }
  }

private suspend fun buildAiProject(fs: FsService, projectDir: FileAddress): Result<AiProject> = catching {
  val root = AiProjectNode(
    projectDir.name,
    projectDir.path.joinToString(),
    file = false
  )
  val filesContent = HashMap<String, String>()
  // With a depth of 3, entries are listed down to four levels below the root, and deeper
  // directories get only a placeholder child.
  traverse(fs, projectDir.path, root, filesContent, 3)
  AiProject(root, filesContent)
}

private suspend fun traverse(fs: FsService,
                             projectDir: ProtocolPath,
                             fileTree: AiProjectNode,
                             filesContent: MutableMap<String, String>,
                             maxDepth: Int,
                             fileContentThresholdBytes: Int = 1024 * 1024 / 10,
) {
  // sortedBy is stable, so the second sort puts directories first (false sorts before true) and
  // keeps the alphabetical order within each group.
  fs.listDirectory(projectDir, true).getOrThrow()
    .sortedBy { it.name.lowercase() }
    // Directories first to create a cleaner directory tree.
    .sortedBy { !it.isDirectory }
    .forEach { file: FileInfo ->
      val path = projectDir.child(file.name)
      // When the size is unknown, the file appears in the tree but its content is never read.
      val fileSize = file.attributes?.length

      // Ignore some files
      if (file.name.startsWith(".") || file.attributes?.isHidden == true)
        return@forEach
      if (filesToInclude.none { it in file.name }) {
        if (extensionsToIgnore.any { file.name.endsWith(it, ignoreCase = true) })
          return@forEach  // Skip multimedia and source code files.
        if (filesToIgnore.any { file.name.contains(it, ignoreCase = true) })
          return@forEach
      }

      val node = AiProjectNode(file.name,
                               projectDir.child(file.name).joinToString(),
                               file = !file.isDirectory)
      fileTree.add(node)

      // Directories recurse until maxDepth reaches 0; their content is never read.
      if (file.isDirectory) {
        if (maxDepth > 0) traverse(fs, projectDir.child(file.name), node, filesContent, maxDepth - 1)
        else node.add(AiProjectNode("\u2026",
                                    projectDir.child(file.name).joinToString(),
                                    file = true))  // Just put something as a hint.
        return@forEach
      }
      // Files at or above the threshold appear only in the tree. Content is decoded as UTF-8 and
      // keyed by the joined path string.
      if (fileSize != null && fileSize < fileContentThresholdBytes) {
        val fileContent = fs.readFile(path).getOrThrow().decodeToString()
        filesContent[path.joinToString()] = fileContent
      }
    }
}
