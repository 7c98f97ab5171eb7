// Stand-in for the host platform's users (fleet.frontend.user): one local user, who owns every editor.
package fleet.frontend.user

import fleet.common.document.EditorEntity

data class User(val name: String)

private val localUser = User(System.getProperty("user.name") ?: "user")

fun currentUser(): User = localUser

val EditorEntity.user: User get() = localUser
