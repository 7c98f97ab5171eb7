/*
 * Builds an action that is hidden while no terminal is active and that otherwise, when invoked,
 * sends the snippet document's text to that terminal from the plugin scope.
 */
package fleet.ai.frontend.terminal

import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.snippetEntity
import fleet.frontend.run.impl.terminal.activeTerminalContext
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.buildAction

/** Pastes the chat's code snippet at the prompt of the terminal used last. */
fun pasteSnippetToTerminalAction(pluginScope: PluginScope): Action = buildAction(AiActionIds.pasteToTerminal, "Paste to Terminal") {
  val snippet = required(snippetEntity)
  dynamic {
    val terminal = activeTerminalContext()
    // With no active terminal the action is hidden and no callback is set.
    if (terminal == null) {
      hidden = true
      return@dynamic
    }
    // Read when the dynamic block runs, so the callback sends the text as it was then.
    val text = getValue(snippet).document.text.toString()
    callback {
      pluginScope.launch { terminal.sendInput(text, true) }
    }
  }
}
