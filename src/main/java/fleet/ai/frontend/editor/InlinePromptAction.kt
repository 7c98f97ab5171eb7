package fleet.ai.frontend.editor

import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.functions.getCurrentOpenedEditor
import fleet.frontend.editor.multiCaret
import fleet.kernel.plugins.PluginScope
import noria.model.Action
import noria.model.buildAction

/** Shows the inline prompt in the editor acted in last, to rewrite its selection if it has one; hides a shown one. */
fun toggleInlineAiPromptAction(pluginScope: PluginScope): Action =
  buildAction(AiActionIds.toggleInlineAiPrompt, "AI Prompt") {
    dynamic {
      val editor = getCurrentOpenedEditor()
      if (editor == null) {
        hidden = true
        return@dynamic
      }
      callback {
        pluginScope.changeAsync {
          val selection = editor.multiCaret.primaryCaret.selection.takeIf { !it.isEmpty() }
          togglePromptInterline(pluginScope, editor, selectionToRewrite = selection)
        }
      }
    }
  }
