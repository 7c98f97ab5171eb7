/*
 * Click handler for requesting the trial again: it dispatches the same JBALogIn authentication
 * action as the refresh handler, in the button's action context.
 */
package fleet.ai.frontend.auth

import fleet.authentication.AuthenticationActionId

import noria.model.performAction
import noria.ui.events.HandlerScope

internal object TrialNotAvailableRetryAction : (HandlerScope) -> Unit {
  override fun invoke(button: HandlerScope) {
    performAction(button.actionContext, AuthenticationActionId.JBALogIn)
  }
}
