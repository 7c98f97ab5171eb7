// Stand-in for the LLM service client's terminal features (ai.grazie.code.features.terminal): each builds its request from the providers and streams the client's answer.
package ai.grazie.code.features.terminal

import ai.grazie.api.gateway.client.TasksWithStreamData
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.emitAll

/** Suggests a command that does what the failed [command][fix] meant to do. */
class TerminalFixCommandFeature<C>(
  private val device: DeviceMetadataProvider,
  private val terminal: TerminalMetadataProvider,
  private val tasks: TasksWithStreamData,
) {
  fun fix(command: C): Flow<String> = flow {
    val system = "The command below failed in the terminal. Answer with a corrected command only. " + terminalContext(device, terminal)
    emitAll(tasks.stream(listOf(LLMChatSystemMessage(system), LLMChatUserMessage(command.toString()))))
  }
}

/** Explains a command, knowing the recent ones. */
class TerminalExplainCommandFeature<C>(
  private val device: DeviceMetadataProvider,
  private val history: TerminalHistoryProvider<C>,
  private val terminal: TerminalMetadataProvider,
  private val tasks: TasksWithStreamData,
) {
  fun explain(command: C): Flow<String> = flow {
    val system = "Explain the terminal command below. " + terminalContext(device, terminal) + recent(history)
    emitAll(tasks.stream(listOf(LLMChatSystemMessage(system), LLMChatUserMessage(command.toString()))))
  }
}

/** Turns a request in words into a command, knowing the recent ones. */
class TerminalTextToCommandFeature<C>(
  private val device: DeviceMetadataProvider,
  private val history: TerminalHistoryProvider<C>,
  private val terminal: TerminalMetadataProvider,
  private val tasks: TasksWithStreamData,
) {
  fun command(text: String): Flow<String> = flow {
    val system = "Answer with a terminal command that does what the user asks. " + terminalContext(device, terminal) + recent(history)
    emitAll(tasks.stream(listOf(LLMChatSystemMessage(system), LLMChatUserMessage(text))))
  }
}

private suspend fun recent(history: TerminalHistoryProvider<*>): String =
  history.history(5).takeIf { it.isNotEmpty() }?.joinToString("\n", "\nRecent commands:\n") ?: ""
