/*
 * Refreshes the licenses of the signed-in user only when the status is Authenticated, and
 * otherwise does nothing.
 */
package fleet.ai.frontend.auth

import fleet.authentication.JbaAuthenticationStatus
import fleet.authentication.jbaAuthenticationStatus
import fleet.authentication.refreshLicenses

internal suspend fun refreshAuthenticatedLicenses() {
  (jbaAuthenticationStatus() as? JbaAuthenticationStatus.Authenticated)
    ?.user
    ?.let { user ->
      refreshLicenses(user, true)
    }
}
