package fleet.ai.frontend.editor

import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.functions.getCurrentOpenedEditor
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.components.interlineRenderer
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.model.Action
import noria.model.buildAction
import noria.model.registerActions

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

/** The editor's part of the plug-in: its entities, the inline prompt's and documentation's actions and the renderers of its interlines. */
fun ContributionScope.registerEditorAi(pluginScope: PluginScope) {
  register(AiCodeGenerationEntityGeneratedRegistrar)
  register(PromptInterlineEntityGeneratedRegistrar)
  register(ReviewGeneratedFragmentInterlineEntityGeneratedRegistrar)
  contribute(registerActions { action(toggleInlineAiPromptAction(pluginScope)) })
  contribute(registerActions { action(generateDocumentationAction(pluginScope)) })
  interlineRenderer(PromptInterlineEntity::class) { interline, meta -> promptInterlineEntityView(interline, meta) }
  interlineRenderer(ReviewGeneratedFragmentInterlineEntity::class) { interline, meta -> reviewGeneratedFragmentInterlineEntityView(interline, meta) }
}
