/*
 * Checks the prompt builders: findErrorPrompt's markers around the selection and its trimming of a
 * long file to the model's budget, explainSelectedTextPrompt's cut to exactly that budget, and
 * generateCodePrompt's handling of a blank context. It also checks contextWindow for a listed and
 * an unlisted profile.
 */
package fleet.ai.common

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.prompts.explainSelectedTextPrompt
import fleet.ai.common.prompts.findErrorPrompt
import fleet.ai.common.prompts.generateCodePrompt
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PromptsTest {
  @Test
  fun `findErrorPrompt tags the selection inside the whole code`() = runBlocking {
    val code = "fun main() {\n  val a = 1\n  println(a / 0)\n}\n"
    // The selection runs from the indent of the println line to the closing brace, so it is "
    // println(a / 0)\n" and each marker is followed by its own line break.
    val start = code.indexOf("  println")
    val end = code.indexOf("}\n")
    val (prompt, presentations) = findErrorPrompt(code, "Kotlin", "Main.kt", start.toLong(), end.toLong())

    val request = prompt.messages.last().content!!
    assertEquals(
      "fun main() {\n  val a = 1\n<begin of code to search for bugs>\n  println(a / 0)\n<end of code to search for bugs>\n}\n",
      request,
    )
    // The presented selection drops the leading indent and the trailing newline.
    assertEquals("println(a / 0)", (presentations[1] as MessagePresentation.CodeSnippet).selectedText)
  }

  @Test
  fun `findErrorPrompt keeps a long file within the model's budget, and explaining the whole file cuts it to the budget`() = runBlocking {
    // 40,000 lines, far beyond the context window, with the selection on the line for index 20000.
    val code = (0 until 40_000).joinToString("") { "val value$it = compute($it)\n" }
    val start = code.indexOf("val value20000 ")
    // Ending at the start of the next line makes the selection exactly one full line.
    val end = code.indexOf("val value20001 ")
    val (prompt, _) = findErrorPrompt(code, "Kotlin", "Big.kt", start.toLong(), end.toLong())

    val tokens = prompt.messages.sumOf { countAiTokens(it.content!!) }
    // 200 tokens of the window must stay free for the answer.
    assertTrue(tokens <= actionsSmartLlmModel.contextWindow - 200, "$tokens tokens leave the answer no room")
    val request = prompt.messages.last().content!!
    // The lines on both sides of the selection survive the trimming.
    assertContains(request, "val value19999 = compute(19999)\n<begin of code to search for bugs>\nval value20000 = compute(20000)\n<end of code to search for bugs>\nval value20001")
    assertFalse(request.startsWith("val value0 "))

    // A single line of 1,200,000 characters.
    val line = "lorem ipsum ".repeat(100_000)
    val (explain, _) = explainSelectedTextPrompt(line, "Kotlin", "Big.kt", 0, line.length.toLong())
    // Equality rather than <=: the whole-file explanation is filled to exactly the budget.
    assertEquals(actionsSmartLlmModel.contextWindow - 200, explain.messages.sumOf { countAiTokens(it.content!!) })
  }

  @Test
  fun `generateCodePrompt drops the CONTEXT part for a blank context`() = runBlocking {
    // A context made only of spaces counts as blank.
    val withoutContext = generateCodePrompt("sort the list", "A.kt", "Kotlin") { _, _ -> "  " }
    val withContext = generateCodePrompt("sort the list", "A.kt", "Kotlin") { _, _ -> "class A" }

    assertFalse(withoutContext.messages.last().content!!.contains("CONTEXT declaration"))
    assertContains(withContext.messages.last().content!!, "Here's a CONTEXT declaration that surrounds the cursor:\nclass A")
  }

  @Test
  fun `contextWindow of a listed and an unlisted model`() {
    assertEquals(8192, OpenAIProfileIDs.Chat.gPT4.contextWindow)
    // An unknown profile ID reports Int.MAX_VALUE rather than failing.
    assertEquals(Int.MAX_VALUE, LLMProfileID("unlisted").contextWindow)
  }
}
