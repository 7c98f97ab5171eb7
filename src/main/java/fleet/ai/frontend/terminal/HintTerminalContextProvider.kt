/*
 * Returns the terminal context of the run node given at construction, looked up again on each
 * call, or null when terminalContext finds none.
 */
package fleet.ai.frontend.terminal

import fleet.common.run.api.RunNodeEntity
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.terminalContext

internal class HintTerminalContextProvider(private val runNodeEntity: RunNodeEntity) : () -> TerminalContext? {
  override fun invoke(): TerminalContext? {
    return terminalContext(runNodeEntity)
  }
}
