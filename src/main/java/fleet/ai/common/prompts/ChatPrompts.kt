/*
 * Builds prompts for the chat actions on selected code and holds fixed system texts.
 * explainSelectedTextPrompt returns a Prompt together with presentations: a hidden entry and the
 * selection shown as a code snippet, while the model gets the whole code with tags around the
 * selection. askAboutCodeChatCommand sends no prompt at all; it attaches the selection to the chat
 * input as fenced code. The remaining functions each add one system message to a builder.
 */
package fleet.ai.common.prompts

import ai.grazie.model.nlp.encoder.TokenCounter
import fleet.ai.common.AiChatSnippetAttach
import fleet.ai.common.MessagePresentation
import fleet.ai.common.Prompt
import fleet.ai.common.PromptBuilder
import fleet.ai.common.getRequestPrompt
import fleet.ai.common.prompt
import fleet.ai.common.system
import fleet.ai.common.user
import fleet.ai.frontend.api.AiChatCommand
import fleet.api.FileAddress

/**
 * The tags mark the selection inside the surrounding code, and the system message names them so
 * the model can find it.
 */
private const val EXPLAIN_BEGIN_TAG = "<begin of code to explain>"
private const val EXPLAIN_END_TAG = "<end of code to explain>"

/** Asks to explain the selection [selectionStartOffset]..[selectionEndOffset] of [codeSnippet]; the user sees only the selection. */
suspend fun explainSelectedTextPrompt(
  codeSnippet: String,
  language: String?,
  fileName: String?,
  selectionStartOffset: Long,
  selectionEndOffset: Long,
): Pair<Prompt, List<MessagePresentation>> {
  // The snippet shown has its common indentation removed by trimIndent; the model still receives
  // the code as it is.
  val presentations = listOf(
    MessagePresentation.Hidden,
    MessagePresentation.CodeSnippet(
      "Please explain the following code",
      codeSnippet.substring(selectionStartOffset.toInt(), selectionEndOffset.toInt()).trimIndent(),
      fileName,
      language,
    ),
  )
  // The prompt uses the smart model with no history or functions.
  val prompt = prompt(actionsSmartLlmModel) {
    system("""
      You are a helpful programming assistant who EXPLAINS CODE written in ${language ?: "any language"}.
      Explain clearly and briefly what the code between $EXPLAIN_BEGIN_TAG and $EXPLAIN_END_TAG does; the code around it is context.
      Never mention the tags; call that code "the selected code".
    """.trimIndent())
    // This message is variable, so maxTokens is its equal share of the context window that prompt
    // computes after the fixed messages.
    user { tokenCounter: TokenCounter, maxTokens: Int ->
      getRequestPrompt(codeSnippet, selectionStartOffset.toInt(), selectionEndOffset.toInt(),
                       EXPLAIN_BEGIN_TAG, EXPLAIN_END_TAG, tokenCounter, maxTokens)
    }
  }
  return prompt to presentations
}

/** Attaches the selection to the chat input, so the user asks about it in their own words. */
fun askAboutCodeChatCommand(
  codeSnippet: String,
  language: String?,
  fileName: String?,
  selectionStartOffset: Long,
  selectionEndOffset: Long,
  fileAddress: FileAddress?,
): AiChatCommand {
  // The Long offsets are converted to Int before substring.
  val selected = codeSnippet.substring(selectionStartOffset.toInt(), selectionEndOffset.toInt())
  // The name falls back from the file name to the address's file name, then to "snippet".
  val name = fileName ?: fileAddress?.path?.name ?: "snippet"
  // wholeFile is true only when the selection is as long as the whole snippet, that is, when it
  // covers all of it.
  val attach = AiChatSnippetAttach(
    presentableName = name,
    context = "Code from the file ${fileAddress?.path ?: name}:\n```${language.orEmpty()}\n$selected\n```",
    wholeFile = selected.length == codeSnippet.length,
    language = language,
    selectedText = selected,
    iconKey = null,
  )
  return AiChatCommand.AttachSnippets(listOf(attach))
}

/** The hidden system message of a chat that designs a project template. */
val aiProjectSystemPrompt: String = """
  You are a helpful assistant who creates the files of a new software project from the user's description.
  Answer with every file of the project, each as a fenced code block whose language tag is the file's path relative to the project root.
""".trimIndent()

/** Tells the model where it runs. */
fun whatIsFleet(builder: PromptBuilder) = builder.system(
  "You are an AI assistant in Fleet, a code editor and IDE by JetBrains. You help the user with their code and workspace."
)

/**
 * This adds one system message limiting answers to programming topics.
 */
fun onlyProgrammingTopicsPrompt(builder: PromptBuilder) = builder.system(
  "Answer only questions about software development and programming; politely decline other topics."
)

/**
 * This adds one system message asking for shell-tagged code blocks, so suggested terminal commands
 * can be recognised.
 */
fun terminalCommandFileTypeCLI(builder: PromptBuilder) = builder.system(
  "When you suggest terminal commands, put them in fenced code blocks with the language tag `shell`."
)
