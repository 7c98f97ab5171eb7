// Stand-in for the host platform's sign-in service (fleet.authentication): nobody is ever signed in and no licence is held.
package fleet.authentication

import kotlinx.serialization.Serializable

/** A licence on an account, as the account service would list it. */
@Serializable
data class JbaLicense(val licenseId: String, val productCode: String)

@Serializable
data class JbaUser(val id: String, val name: String, val jwtToken: String, val licenses: List<JbaLicense> = emptyList())

sealed interface JbaAuthenticationStatus {
  data class Authenticated(val user: JbaUser) : JbaAuthenticationStatus
  data object NotAuthenticated : JbaAuthenticationStatus
}

/** Nobody signs in here. */
fun jbaAuthenticationStatus(): JbaAuthenticationStatus = JbaAuthenticationStatus.NotAuthenticated

/** No account service to ask: the user's licences stay as they are (none). */
suspend fun refreshLicenses(user: JbaUser, force: Boolean): JbaUser = user
