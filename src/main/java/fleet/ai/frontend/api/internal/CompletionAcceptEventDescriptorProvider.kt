/*
 * Function object returning AiCompletionAcceptDescriptor, whose event id is "completion.accept",
 * as a no-argument call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiCompletionAcceptDescriptor

internal object CompletionAcceptEventDescriptorProvider : () -> AiCompletionAcceptDescriptor {
  override fun invoke(): AiCompletionAcceptDescriptor = AiCompletionAcceptDescriptor
}
