package fleet.ai.frontend

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import fleet.ai.common.Prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.internal.AiFunctionArguments
import fleet.ai.frontend.api.internal.AiStreamEvent
import fleet.ai.frontend.api.internal.IntermediateChunk
import fleet.ai.frontend.api.internal.buildIntermediateChunks
import fleet.ai.frontend.api.internal.callLLMWithFunctions
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class ChatTest {
  init {
    TestHost.start()
  }

  @Test
  fun `an answer splits into markdown and fenced code, an open fence included`() {
    val chunks = buildIntermediateChunks("Here:\n```kotlin\nfun a() = 1\n```\nand\n```\nls -l")
    assertEquals(
      listOf(
        IntermediateChunk.MarkdownText("Here:"),
        IntermediateChunk.CodeSnippet(0, "kotlin", "fun a() = 1"),
        IntermediateChunk.MarkdownText("and"),
        IntermediateChunk.CodeSnippet(1, null, "ls -l"),
      ),
      chunks,
    )
  }

  class SumArgs(raw: Map<String, Any?>) : AiFunctionArguments(raw) {
    val a: Int by parameter("first")
    val b: Int by parameter("second")
  }

  @Test
  fun `a function the model calls runs with its arguments before the answer`() = runBlocking {
    val sum = AiFunction("sum", "Adds two numbers", SumArgs::class) { (it.a + it.b).toString() }
    val prompt = Prompt(actionsSmartLlmModel, listOf(LLMChatUserMessage("sum {\"a\": 2, \"b\": 3}")), functions = listOf(sum))
    val events = callLLMWithFunctions(SuspendableAPIGatewayClient("http://localhost"), prompt).toList()
    val response = events.filterIsInstance<AiStreamEvent.AiFunctionEvent.AiFunctionResponse<*>>().single()
    assertEquals("5", response.result)
    assertEquals("sum {\"a\": 2, \"b\": 3}", events.filterIsInstance<AiStreamEvent.AiMessage>().joinToString("") { it.message })
  }
}
