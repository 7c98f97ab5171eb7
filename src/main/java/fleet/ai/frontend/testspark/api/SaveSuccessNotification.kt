/*
 * A stateless singleton that, when run inside a change scope, posts a success notification in the
 * common category. `saveTestSuite` runs it only after `saveDocument` returns true.
 */
package fleet.ai.frontend.testspark.api

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.commonCategory
import fleet.frontend.notifications.showNotification

internal object SaveSuccessNotification : (ChangeScope) -> NotificationEntity {
  override fun invoke(change: ChangeScope): NotificationEntity {
    return change.showNotification(
      category = commonCategory,
      message = "The test suite was successfully saved",
      icon = NotificationIcon.success,
    )
  }
}
