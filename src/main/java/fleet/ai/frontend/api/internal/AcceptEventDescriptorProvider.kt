/*
 * Function object returning the base AiEventDescriptor companion, whose event id is "ai.event".
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiEventDescriptor

internal object AcceptEventDescriptorProvider : () -> AiEventDescriptor {
  override fun invoke(): AiEventDescriptor = AiEventDescriptor
}
