// Stand-in for the host platform's AI project model (fleet.common.ai): a project template as a file tree with file contents.
package fleet.common.ai

import fleet.common.settings.SettingsKey
import fleet.common.settings.querySettingsKey
import kotlinx.serialization.Serializable

/** A node of a project's file tree; [path] is its full path, folders hold [children]. */
@Serializable
data class AiProjectNode(
  val name: String,
  val path: String,
  val file: Boolean = false,
  val children: MutableList<AiProjectNode> = mutableListOf(),
) {
  val isFile: Boolean get() = file

  @JvmName("isFileNode")
  fun isFile(): Boolean = file

  companion object {
    val ROOT: AiProjectNode get() = AiProjectNode("", "")
  }
}

/** A project: its file tree and the content of its files by path; [fullResponse] is the answer it was made from. */
@Serializable
data class AiProject(val fileTree: AiProjectNode, val content: Map<String, String>, val fullResponse: String = "") {
}

fun AiProjectNode.add(node: AiProjectNode) {
  children.add(node)
}

/** Writes the tree below this node, one indented line per node. */
fun AiProjectNode.appendAsTreeOutput(out: StringBuilder, indent: String = "") {
  out.append('\n').append(indent).append(name).append(if (file) "" else "/")
  children.forEach { it.appendAsTreeOutput(out, "$indent  ") }
}

/** A folder whose only child is a folder shows as one node "a/b". */
fun AiProjectNode.collapseFoldersWithSingleChildFolder(): AiProjectNode {
  val only = children.singleOrNull()
  return if (!file && name.isNotEmpty() && only != null && !only.file)
    only.collapseFoldersWithSingleChildFolder().let { it.copy(name = "$name/${it.name}") }
  else copy(children = children.map { it.collapseFoldersWithSingleChildFolder() }.toMutableList())
}

/** This project with [files] (path to content) added to the tree and contents. */
fun AiProject.addFiles(files: Map<String, String>): AiProject {
  val root = fileTree.copy(children = fileTree.children.toMutableList())
  files.keys.forEach { path ->
    val parts = path.removePrefix(root.path).trim('/').split('/').filter { it.isNotEmpty() }
    var node = root
    parts.forEachIndexed { i, part ->
      val childPath = node.path.trimEnd('/') + "/" + part
      node = node.children.firstOrNull { it.name == part } ?: AiProjectNode(part, childPath, i == parts.lastIndex).also { node.add(it) }
    }
  }
  return copy(fileTree = root, content = content + files)
}

/** A file of a project. */
@Serializable
open class AiProjectFile(open val name: String, open val path: String, open val content: String)

/** [project] with its root moved to [path]: every path under the old root now starts with [path]. */
fun replaceRoot(project: AiProject, path: String): AiProject {
  val oldRoot = project.fileTree.path
  fun move(p: String) = path.trimEnd('/') + p.removePrefix(oldRoot)
  fun moveNode(n: AiProjectNode): AiProjectNode = n.copy(path = move(n.path), children = n.children.map(::moveNode).toMutableList())
  return project.copy(fileTree = moveNode(project.fileTree), content = project.content.mapKeys { move(it.key) })
}

/** The staging service of project templates, when one is set. */
val aiSettingNewProjectUrl: SettingsKey<String?> = SettingsKey("ai.newProject.url", null)
val aiSettingNewProjectToken: SettingsKey<String?> = SettingsKey("ai.newProject.token", null)

/** Project templates are offered here. */
fun aiProjectTemplateAvailable(): Boolean = true
