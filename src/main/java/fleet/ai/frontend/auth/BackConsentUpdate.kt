/*
 * Resets the auth-user-state entity's consent to null, which undoes any earlier answer, and does
 * nothing if the entity is absent.
 */
package fleet.ai.frontend.auth

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.cloud.AuthUserStateEntity

internal fun ChangeScope.BackConsentUpdate() {
    val state = AuthUserStateEntity.singleOrNull()
    if (state != null) {
        update(state) { builder ->
            builder.set(AuthUserStateEntity.consent, null)
        }
    }
}
