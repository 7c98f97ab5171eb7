// Stand-in for the host platform's icon keys (fleet.frontend.icons): the icons the plug-in names, each a theme key holding its name.
package fleet.frontend.icons

import noria.model.ThemeKey

private fun key(id: String) = ThemeKey(id, id)

object IconKeys {
  object Ai {
    val AssistantTool = key("ai.assistantTool")
    val assistant = key("ai.assistant")
    val chat = key("ai.chat")
    val code = key("ai.code")
    val emptyState = key("ai.emptyState")
    val send = key("ai.send")
    val terminal = key("ai.terminal")
    val vcs = key("ai.vcs")
  }

  val arrowDown = key("arrowDown")
  val close = key("close")
  val collapse = key("collapse")
  val copy = key("copy")
  val docker = key("docker")
  val error = key("error")
  val expand = key("expand")
  val infoOutline = key("infoOutline")
  val mention = key("mention")
  val moreVertical = key("moreVertical")
  val newFile = key("newFile")
  val progress = key("progress")
  val reload = key("reload")
  val run = key("run")
  val stop = key("stop")
  val user = key("user")
  val warning = key("warning")
}
