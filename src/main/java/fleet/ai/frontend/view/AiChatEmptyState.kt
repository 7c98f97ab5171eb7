/*
 * Describes what an empty AI chat view shows: title, description, input hint, keystroke promotions
 * and example prompts, with three fixed variants for general chat, new-project setup and unit test
 * generation.
 */
package fleet.ai.frontend.view

import fleet.ai.frontend.AiActionIds
import fleet.common.isInternalMode
import noria.ReadScope
import noria.model.CommonTrigger

/**
 * inputHint is a function called with a ReadScope, so Default can build its text from the history
 * placeholder on each call.
 */
sealed class AiChatEmptyState(
  val title: String,
  val description: String,
  val inputHint: (ReadScope) -> String,
  val promotion: List<AiKeystrokePromotion>,
  val examples: List<String>,
) {

  object Default : AiChatEmptyState(
    title = "AI Assistant",
    description = "Ask AI Assistant different questions or try other AI actions.",
    inputHint = { scope: ReadScope ->
      "Ask AI Assistant. " + historyPlaceHolder(scope)
    },
    promotion = buildList {
      // Keystroke lambdas run only when invoked, not when this list is built.
      add(
        AiKeystrokePromotion(
          keystroke = {
            toShortcut(this, AiActionIds.toggleInlineAiPrompt)
          },
          "Ask AI",
          "Editor & Terminal"
        )
      )
      add(
        AiKeystrokePromotion(
          keystroke = { toShortcut(this, CommonTrigger.QuickFixes) },
          "AI Actions",
          "Editor"
        )
      )
      // Checked once, when Default is first initialized; later mode changes do not alter this
      // list.
      if (isInternalMode()) {
        add(
          AiKeystrokePromotion({ listOf("/") }, "Commands", "in Chat")
        )
      }
    },
    examples = emptyList()
  )

  /**
   * Shows example prompts instead of keystroke promotions; its hint ignores the scope.
   */
  object NewProjectTemplate : AiChatEmptyState(
    title = "Ready to start new project?",
    description = "Describe the project by writing down the type of project you want to work on and which features it includes",
    inputHint = { _ -> "Describe desired project" },
    promotion = emptyList(),
    examples = listOf(
      "Create Kotlin project with Ktor",
      "Create Python project with Flask",
      "Create C# project with ASP.NET Core",
    ),
  )

  object UnitTestGeneration : AiChatEmptyState(
    title = "Unit Test Generation with AI",
    description = "Place a cursor on a code construct that you would like to create unit tests for",
    inputHint = { _ ->  "Unit Test Generation" },
    promotion = emptyList(),
    examples = listOf(
      "Example of test generation",
    ),
  )
}
