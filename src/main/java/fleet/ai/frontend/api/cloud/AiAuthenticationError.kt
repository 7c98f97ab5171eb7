/*
 * Holds a message for an authentication problem and an optional fix to offer. The fix pairs a
 * trigger with a button label and an optional description, which the companion derives from the
 * trigger.
 */
package fleet.ai.frontend.api.cloud

import fleet.ai.frontend.auth.AuthenticationActionIds
import fleet.authentication.AuthenticationActionId
import noria.model.Trigger

/**
 * Why the AI service can't be used, and the action that may fix it.
 */
data class AiAuthenticationError(val message: String, val fix: Fix?) {
  data class Fix(val text: String, val description: String?, val trigger: Trigger) {
    companion object {
      /**
       * Known triggers get fixed labels, and only the log-in trigger also gets a description. Any
       * other trigger falls through to else, which uses its toString as the label and no
       * description.
       */
      fun from(trigger: Trigger): Fix = when (trigger) {
        AuthenticationActionId.JBALogIn -> Fix("Log In", "Log in to your account", trigger)
        AuthenticationActionId.JBAManageLicenses -> Fix("Manage Licenses", null, trigger)
        AuthenticationActionIds.getProLicense -> Fix("Get AI Pro", null, trigger)
        AuthenticationActionIds.activateLicense -> Fix("Activate License", null, trigger)
        AuthenticationActionIds.contactSupport -> Fix("Contact Support", null, trigger)
        AuthenticationActionIds.requestLimitsIncrease -> Fix("Request Limits Increase", null, trigger)
        else -> Fix(trigger.toString(), null, trigger)
      }
    }
  }
}
