/*
 * Function object returning AiChatEventDescriptor, whose event id is "chat", on each call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiChatEventDescriptor

internal object NewEventDescriptorProvider : () -> AiChatEventDescriptor {
  override fun invoke(): AiChatEventDescriptor = AiChatEventDescriptor
}
