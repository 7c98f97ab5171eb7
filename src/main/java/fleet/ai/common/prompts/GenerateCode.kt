/*
 * Builds Prompts for actionsSmartLlmModel that ask for bare code at a <caret> marker, either as
 * new code or as a rewrite of a given fragment. Each has one fixed system message and a user
 * message built only at render time. The header with the task and optional file name is written
 * first and its token cost measured. The caller's context supplier then fills the remaining
 * budget, and its text is appended only when non-blank.
 */
package fleet.ai.common.prompts

import ai.grazie.model.nlp.encoder.TokenCounter

import fleet.ai.common.Prompt
import fleet.ai.common.TrimStrategy
import fleet.ai.common.prompt
import fleet.ai.common.system
import fleet.ai.common.user

// A function to generate a prompt template for code generation
suspend fun generateCodePrompt(
    prompt: String,
    fileName: String?,
    langName: String?,
    context: suspend (TokenCounter, Int) -> String
): Prompt {
    return prompt(actionsSmartLlmModel) {
        system("""You are an expert AI programming assistant. You will help me with my tasks.""")
        user { tokenCounter: TokenCounter, maxTokens: Int ->
            val lang = langName ?: "any "
            val file = fileName?.let { "This file is named `$it`.\n" } ?: ""
            val headerPrompt = """
      Respond with a code snippet that solves the task without any explanation and do not use back quotes.
      DO NOT WRAP code snippet in the markdown code fence.
      Write code using $lang programming language.
      DO NOT COPY the source code. If possible, continue implementation from the CONTEXT.
      $file
      You MUST write code INSTEAD of <caret> marker (it's not part of real code, it's only pointer).
      Return only code without additional comments and do not use back quotes!
      Your task is:
      $prompt.
    """.trimIndent()
            // The context gets what is left of maxTokens after the header and a fixed 200-token
            // reserve; e.g. maxTokens 4000 with a 300-token header leaves 3700. A longer task
            // shrinks the context, never the header. From here on, the name context refers to this
            // string, not the supplier.
            val context = context(tokenCounter, maxTokens - tokenCounter.count(headerPrompt) - 200)
            val codeSnippetPrompt = if (context.isBlank()) "" else "\nHere's a CONTEXT declaration that surrounds the cursor:\n$context"
            val text = headerPrompt + codeSnippetPrompt
            // The text is returned whole, paired with its character length; this block does no
            // trimming of its own.
            TrimStrategy.TrimResult(text, text.length)
        }
    }
}

// A function to generate a prompt template for code editing
suspend fun rewriteCodePrompt(
    prompt: String,
    fileName: String?,
    langName: String?,
    codeToRewrite: String,
    context: suspend (TokenCounter, Int) -> String
): Prompt {
    return prompt(actionsSmartLlmModel) {
        system("You are an expert AI programming assistant. You will help me with my tasks.")
        user { tokenCounter: TokenCounter, maxTokens: Int ->
            val lang = langName ?: "any "
            val file = fileName?.let { "This is a file named `$it`.\n" } ?: ""
            // Same layout as generateCodePrompt, but codeToRewrite is placed inside the header, so
            // its tokens also come out of the context budget computed below.
            val headerPrompt = """
      Respond with a code snippet that solves the problem without any explanation and do not use back quotes.
      DO NOT WRAP code snippet in the markdown code fence.
      Rewrite the code fragment using $lang programming language.
      DO NOT COPY the source code, if possible, REUSE implementations from the CONTEXT.
      FOCUS ON the task.
      $file
      The previous code, which you need to rewrite was located in place of <caret> mark:
      $codeToRewrite
      You MUST write code INSTEAD of <caret> marker.
      Your TASK for rewriting the code is:
      $prompt
    """.trimIndent()
            val context = context(tokenCounter, maxTokens - tokenCounter.count(headerPrompt) - 200)
            val codeSnippetPrompt = if (context.isBlank()) "" else "\nHere's a CONTEXT declaration that surrounds the cursor:\n$context"

            val text = headerPrompt + codeSnippetPrompt
            TrimStrategy.TrimResult(text, text.length)
        }
    }
}
