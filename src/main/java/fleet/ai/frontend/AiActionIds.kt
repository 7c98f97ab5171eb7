/*
 * Triggers for the plug-in's other actions, keyed by string id; the console host's `action ID`
 * command performs them by the same ids.
 */
package fleet.ai.frontend

import noria.model.Trigger

/**
 * The triggers of the plug-in's actions that have no [AiActions] entry.
 */
object AiActionIds {
  val aiProjectInDocker: Trigger = Trigger("ai.project.inDocker")
  val aiProjectOpen: Trigger = Trigger("ai.project.open")
  val copySnippet: Trigger = Trigger("ai.snippet.copy")
  val jumpToAssistantTool: Trigger = Trigger("ai.assistant.jumpTo")
  val newAssistantTool: Trigger = Trigger("ai.assistant.new")
  val newFileFromSnippet: Trigger = Trigger("ai.snippet.newFile")
  val pasteToTerminal: Trigger = Trigger("ai.snippet.pasteToTerminal")
  val recentChats: Trigger = Trigger("ai.chat.recent")
  val toggleAttachmentsPopup: Trigger = Trigger("ai.chat.attachmentsPopup")
  /**
   * The console host's `prompt` command expects this trigger to have shown the inline prompt
   * first.
   */
  val toggleInlineAiPrompt: Trigger = Trigger("ai.inlinePrompt.toggle")
}
