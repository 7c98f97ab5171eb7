package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.snippetEntity
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.TerminalSessionEntity
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.buildAction

/** Types the focused snippet's code at the prompt of the terminal opened last. */
fun pasteSnippetToTerminalAction(pluginScope: PluginScope): Action =
  buildAction(AiActionIds.pasteToTerminal, "Paste to Terminal") {
    val snippet = required(snippetEntity)
    callback {
      val session = entitiesOfClass(TerminalSessionEntity::class).lastOrNull() ?: return@callback
      val text = snippet.value.document.text.toString().trimEnd()
      pluginScope.launch { TerminalContext(session.runNode).sendInput(text, append = false) }
    }
  }
