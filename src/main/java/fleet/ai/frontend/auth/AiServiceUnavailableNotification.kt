/*
 * Shows an error notification saying the AI service is unavailable. The object is itself a
 * function of a ChangeScope, so it can be passed wherever such a callback is expected.
 */
package fleet.ai.frontend.auth

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.errorsCategory
import fleet.frontend.notifications.showNotification

internal object AiServiceUnavailableNotification: (ChangeScope) -> NotificationEntity {
  /**
   * Returns the entity that showNotification produces to the caller.
   */
  override fun invoke(cs: ChangeScope): NotificationEntity =
    cs.showNotification(
      category = errorsCategory,
      title = "AI Service is not available at the moment",
      icon = NotificationIcon.error,
      content = "Please try again later"
    )
}
