/*
 * Function object returning ChatToolEventDescriptor, whose event id is "chat.tool", on each call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.ChatToolEventDescriptor

internal object QAServiceEventDescriptorProvider : () -> ChatToolEventDescriptor {
  override fun invoke(): ChatToolEventDescriptor = ChatToolEventDescriptor
}
