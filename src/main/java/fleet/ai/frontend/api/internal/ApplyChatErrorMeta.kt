/*
 * Replaces a chat message's meta with the one createChatErrorMessage builds from the given error;
 * the change scope itself goes unused.
 */
package fleet.ai.frontend.api.internal

import fleet.kernel.SharedChangeScope

internal class ApplyChatErrorMeta(val chatMessageEntity: ChatMessageEntity,
                                  val error: Throwable) : (SharedChangeScope) -> Unit {

  override fun invoke(sharedChangeScope: SharedChangeScope) {
    chatMessageEntity.meta = createChatErrorMessage(error)
  }
}
