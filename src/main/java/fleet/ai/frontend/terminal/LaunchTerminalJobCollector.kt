/*
 * Sends each emitted text part to the terminal as input on a single line, and calls onFirst before
 * sending the part at index 0.
 */
package fleet.ai.frontend.terminal

import fleet.frontend.run.impl.terminal.TerminalContext
import kotlinx.coroutines.flow.FlowCollector

internal class LaunchTerminalJobCollector(
  private val onFirst: suspend () -> Unit,
  private val context: TerminalContext,
) : FlowCollector<IndexedValue<String>> {
  override suspend fun emit(value: IndexedValue<String>) {
    val (index, part) = value
    if (index == 0) {
      onFirst()
    }
    // For example, "a\r\nb" becomes "a\nb" and then "a; b".
    val noNewLines = part.replace("\r", "").replace("\n", "; ")
    context.sendInput(noNewLines, index > 0)
  }
}
