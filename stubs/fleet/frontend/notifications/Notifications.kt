// Stand-in for the host's notifications (fleet.frontend.notifications): notifications are entities, also kept in HostNotifications so the host can print them.
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import java.util.concurrent.CopyOnWriteArrayList

enum class NotificationIcon { info, success, warning, error }

data class NotificationCategory(val id: String)

val errorsCategory = NotificationCategory("errors")
val commonCategory = NotificationCategory("common")

interface NotificationEntity : LegacyEntity {
  var category: NotificationCategory
  var title: String
  var content: String?
  var icon: NotificationIcon
}

/** The notifications shown so far, in order. */
object HostNotifications {
  val shown: MutableList<NotificationEntity> = CopyOnWriteArrayList()
  var onShow: (NotificationEntity) -> Unit = {}
}

fun ChangeScope.showNotification(
  category: NotificationCategory,
  title: String? = null,
  icon: NotificationIcon = NotificationIcon.info,
  content: String? = null,
  message: String? = null,
): NotificationEntity = new(NotificationEntity::class) {
  this.category = category
  this.title = title ?: message ?: ""
  this.content = content
  this.icon = icon
}.also {
  HostNotifications.shown.add(it)
  HostNotifications.onShow(it)
}

fun ChangeScope.createErrorNotification(message: String): NotificationEntity =
  showNotification(errorsCategory, title = message, icon = NotificationIcon.error)
