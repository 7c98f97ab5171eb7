/*
 * Function object returning ChatToolEventDescriptor, so chat summaries report under the
 * "chat.tool" id.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.ChatToolEventDescriptor

internal object ChatSummaryEventDescriptorProvider : () -> ChatToolEventDescriptor {
  override fun invoke(): ChatToolEventDescriptor = ChatToolEventDescriptor
}
