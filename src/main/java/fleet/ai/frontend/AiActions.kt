/*
 * A sealed class whose objects each tie one trigger id to a display name, with an optional second
 * name. aiActionPresentation marks a presenter as belonging to the AI assistant by setting its
 * description.
 */
package fleet.ai.frontend

import noria.model.PresenterScope
import noria.model.Trigger

/**
 * The plug-in's actions: their triggers and names; [altName] is the name without a selection.
 */
sealed class AiActions(val trigger: Trigger, val name: String, val altName: String = name) {
  /**
   * The second name is the one used when there is no selection.
   */
  object ExplainSelectedCode : AiActions(Trigger("ai.explainSelectedCode"), "Explain Selected Code", "Explain File")
  object AskAboutCode : AiActions(Trigger("ai.askAboutCode"), "Ask About Selected Code", "Ask About File")
  object FindErrors : AiActions(Trigger("ai.findErrors"), "Find Problems in Selected Code", "Find Problems in File")
  /**
   * This action gives no altName, so the same name is used with or without a selection.
   */
  object GenerateUnitTests : AiActions(Trigger("ai.generateUnitTests"), "Generate Unit Tests")
  object GenerateDocumentation : AiActions(Trigger("ai.generateDocumentation"), "Generate Documentation")
  object LogInOrRegister : AiActions(Trigger("ai.logInOrRegister"), "Log In to AI Assistant")
  object ChatCommand : AiActions(Trigger("ai.chatCommand"), "Run Chat Command")
  object AiProjectCreate : AiActions(Trigger("ai.project.create"), "Create Workspace")
  object AiProjectFilePreview : AiActions(Trigger("ai.project.filePreview"), "Preview Project File")
}

/**
 * Marks the action as one of the AI assistant's.
 */
fun aiActionPresentation(scope: PresenterScope) {
  // The description set here is the same for every AI action.
  scope.description = "AI Assistant"
}
