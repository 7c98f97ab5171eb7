/*
 * Picks the suggestion source from the popup position's type: mentions are searched by the typed
 * prefix, and commands use the position and the AI tab.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.AiInputInlay
import fleet.kernel.plugins.PluginScope

internal suspend fun attachmentSuggestions(position: AiAttachmentsPopup.Position, pluginScope: PluginScope, aiTab: AiAssistantTabEntity): List<AiInputInlay> {
  // The `when` has no else branch, so any new Type value must be handled here before this
  // compiles.
  return when (position.type) {
    AiAttachmentsPopup.Type.Mention -> findMentions(pluginScope, position.prefix)
    AiAttachmentsPopup.Type.Command -> findCommands(position, aiTab)
  }
}
