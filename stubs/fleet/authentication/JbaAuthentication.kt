// Stand-in for the host platform's sign-in service (fleet.authentication): nobody is ever signed in and no licence is held.
package fleet.authentication

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.serialization.Serializable

/** A licence on an account, as the account service would list it. */
@Serializable
data class JbaLicense(val licenseId: String, val productCode: String)

/** A signed-in account; none is ever made here. */
data class JbaUser(override val eid: EID) : Entity {
  val name: String by NameAttr
  val jwtToken: String by JwtTokenAttr
  val licenses: List<JbaLicense> by LicensesAttr

  companion object : EntityType<JbaUser>(JbaUser::class, ::JbaUser) {
    val NameAttr = requiredTransient<String>("name")
    val JwtTokenAttr = requiredTransient<String>("jwtToken")
    val LicensesAttr = requiredTransient<List<JbaLicense>>("licenses")
  }
}

sealed interface JbaAuthenticationStatus {
  data class Authenticated(val user: JbaUser) : JbaAuthenticationStatus
  data object NotAuthenticated : JbaAuthenticationStatus
}

/** Nobody signs in here. */
fun jbaAuthenticationStatus(): JbaAuthenticationStatus = JbaAuthenticationStatus.NotAuthenticated

/** No account service to ask: the user's licences stay as they are (none). */
suspend fun refreshLicenses(user: JbaUser, force: Boolean): JbaUser = user
