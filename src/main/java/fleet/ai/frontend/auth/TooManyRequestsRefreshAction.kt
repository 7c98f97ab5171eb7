/*
 * Click handler that dispatches the JBALogIn authentication action in the clicked button's action
 * context.
 */
package fleet.ai.frontend.auth

import fleet.authentication.AuthenticationActionId

import noria.model.performAction
import noria.ui.events.HandlerScope

internal object TooManyRequestsRefreshAction : (HandlerScope) -> Unit {
  override fun invoke(button: HandlerScope) {
    performAction(button.actionContext, AuthenticationActionId.JBALogIn)
  }
}
