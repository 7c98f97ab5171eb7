/*
 * Function object returning AiPromptSentEventDescriptor, whose event id is "prompt.sent", on each
 * call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiPromptSentEventDescriptor

internal object PromptSentEventDescriptorProvider : () -> AiPromptSentEventDescriptor {
  override fun invoke(): AiPromptSentEventDescriptor = AiPromptSentEventDescriptor
}
