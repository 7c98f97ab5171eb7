/*
 * Function object returning AiResponseStartedEventDescriptor, whose event id is
 * "response.started", as a no-argument call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiResponseStartedEventDescriptor

internal object ResponseStartedEventDescriptorProvider : () -> AiResponseStartedEventDescriptor {
  override fun invoke(): AiResponseStartedEventDescriptor = AiResponseStartedEventDescriptor
}
