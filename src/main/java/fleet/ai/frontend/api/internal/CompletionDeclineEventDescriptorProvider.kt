/*
 * Function object returning AiCompletionDeclineDescriptor, whose event id is "completion.decline",
 * as a no-argument call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiCompletionDeclineDescriptor

internal object CompletionDeclineEventDescriptorProvider : () -> AiCompletionDeclineDescriptor {
  override fun invoke(): AiCompletionDeclineDescriptor = AiCompletionDeclineDescriptor
}
