// Stand-in for the host's icon set (fleet.frontend.icons): icon keys by name; the icon stand-in draws each as a placeholder of its kind.
package fleet.frontend.icons

import noria.model.ThemeKey

private fun icon(name: String) = ThemeKey("icon.$name", name)

object IconKeys {
  object Ai {
    val assistant = icon("ai.assistant")
    val AssistantTool = icon("ai.assistantTool")
    val chat = icon("ai.chat")
    val code = icon("ai.code")
    val emptyState = icon("ai.emptyState")
    val send = icon("ai.send")
    val terminal = icon("ai.terminal")
    val vcs = icon("ai.vcs")
  }
  val arrowDown = icon("arrowDown")
  val close = icon("close")
  val collapse = icon("collapse")
  val copy = icon("copy")
  val docker = icon("docker")
  val error = icon("error")
  val expand = icon("expand")
  val infoOutline = icon("infoOutline")
  val mention = icon("mention")
  val moreVertical = icon("moreVertical")
  val newFile = icon("newFile")
  val progress = icon("progress")
  val reload = icon("reload")
  val run = icon("run")
  val stop = icon("stop")
  val user = icon("user")
  val warning = icon("warning")
}
