/*
 * Click handler that performs the JBALogIn authentication action through the handler's action
 * context.
 */
package fleet.ai.frontend.auth

import fleet.authentication.AuthenticationActionId
import noria.model.performAction
import noria.ui.events.HandlerScope

internal val LogInButtonHandler: HandlerScope.() -> Unit = {
    actionContext.performAction(AuthenticationActionId.JBALogIn)
}
