/*
 * Builds a bug-finding request from a code snippet and a selected range, and returns two things.
 * The first is the model Prompt. Its user message is built at render time by getRequestPrompt from
 * the full snippet, the selection offsets and marker tags. The second is the user-visible
 * messages, which show only the selected slice.
 */
package fleet.ai.common.prompts

import ai.grazie.model.nlp.encoder.TokenCounter

import fleet.ai.common.MessagePresentation
import fleet.ai.common.Prompt
import fleet.ai.common.getRequestPrompt
import fleet.ai.common.prompt
import fleet.ai.common.system
import fleet.ai.common.user

private const val SELECTION_BEGIN_TAG = "<begin of code to search for bugs>"
private const val SELECTION_END_TAG = "<end of code to search for bugs>"

suspend fun findErrorPrompt(
    codeSnippet: String,
    language: String?,
    fileName: String?,
    selectionStartOffset: Long,
    selectionEndOffset: Long,
): Pair<Prompt, List<MessagePresentation>>{

    // The offsets are narrowed with toInt and must satisfy 0 <= start <= end <= snippet length, or
    // substring throws; trimIndent strips the common leading indentation from the shown slice
    // only.
    val userVisibleMessages: List<MessagePresentation> = listOf(MessagePresentation.Hidden,
        MessagePresentation.CodeSnippet(
            "Please find bugs in the following snippet",
            codeSnippet.substring(selectionStartOffset.toInt(), selectionEndOffset.toInt()).trimIndent(),
            fileName,
            language
        ))

    val prompt = prompt(actionsSmartLlmModel) {
        system(getSystemPrompt(language))
        // Unlike the shown message, the model receives the whole snippet, with the tags marking
        // the selection inside it, plus the counter and budget handed in when the prompt is
        // rendered.
        user { tokenCounter: TokenCounter, maxTokens: Int ->
            getRequestPrompt(codeSnippet,
                selectionStartOffset.toInt(),
                selectionEndOffset.toInt(),
                SELECTION_BEGIN_TAG,
                SELECTION_END_TAG,
                tokenCounter,
                maxTokens)
        }
    }

    return prompt to userVisibleMessages
}

private fun getSystemPrompt(
    langName: String?,
): String {
    // A null language becomes "any language"; the tag constants are interpolated so the
    // instructions name the exact markers getRequestPrompt receives.
    return """
  You are a helpful programming assistant who helps with FINDING BUGS in CODE. 
  When you receive a large code snippet in ${langName ?: "any language"}.
  You MUST NOT mention ANYWHERE TAGS: $SELECTION_BEGIN_TAG and $SELECTION_END_TAG in response, 
  INCLUDING your CODE SNIPPETS.
  Use the phrase "Selected code" instead of "Code inside tags".
  If it is necessary you can use NOT BIG code snippets, PLEASE use DEFAULT FORMAT for THEM. 
  Try to explain CLEARLY, without using complicated words,
  FOCUS ON finding bugs in the code INSIDE the specified TAGS, 
  following this format:
  $SELECTION_BEGIN_TAG
    code with bugs
  $SELECTION_END_TAG
""".trimIndent()
}
