/*
 * Function object returning ResponseReceivedEventDescriptor, whose event id is
 * "response.received", as a no-argument call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.ResponseReceivedEventDescriptor

internal object ResponseReceivedEventDescriptorProvider : () -> ResponseReceivedEventDescriptor {
  override fun invoke(): ResponseReceivedEventDescriptor = ResponseReceivedEventDescriptor
}
