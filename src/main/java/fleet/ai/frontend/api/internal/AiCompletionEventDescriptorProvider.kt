/*
 * Function object returning AiEditorFeatureEventDescriptor, whose event id is "editor.feature", as
 * a no-argument call.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.internal.AiReports.AiEditorFeatureEventDescriptor

internal object AiCompletionEventDescriptorProvider : () -> AiEditorFeatureEventDescriptor {
  override fun invoke(): AiEditorFeatureEventDescriptor = AiEditorFeatureEventDescriptor
}
