/*
 * Shared tab entity holding one chat reference, annotated for cascade deletion.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.CascadeDeleteBy
import fleet.kernel.SharedEntity

interface AiAssistantSharedTabEntity : SharedEntity {
  @CascadeDeleteBy
  var chat: AiChatEntity
}
