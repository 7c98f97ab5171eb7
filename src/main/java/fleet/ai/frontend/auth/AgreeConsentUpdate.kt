/*
 * Sets the consent of the single auth-user-state entity to Accepted, as one step inside a change
 * scope.
 */
package fleet.ai.frontend.auth

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.cloud.AuthUserStateEntity
import fleet.ai.frontend.api.cloud.ConsentResult

internal fun ChangeScope.AgreeConsentUpdate() {
    val state = AuthUserStateEntity.singleOrNull()
    // When no entity is found, nothing is changed.
    if (state != null) {
        update(state) { builder ->
            builder.set(AuthUserStateEntity.consent, ConsentResult.Accepted)
        }
    }
}
