/*
 * Function object returning AiTerminalHelpEventDescriptor, whose event id is "terminal.help", as a
 * no-argument call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiTerminalHelpEventDescriptor

internal object TerminalHelpEventDescriptorProvider : () -> AiTerminalHelpEventDescriptor {
  override fun invoke(): AiTerminalHelpEventDescriptor = AiTerminalHelpEventDescriptor
}
