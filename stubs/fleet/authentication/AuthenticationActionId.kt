// Stand-in for the host platform's sign-in actions (fleet.authentication): the triggers of logging in and managing licences.
package fleet.authentication

import noria.model.Trigger

enum class AuthenticationActionId(override val id: String) : Trigger {
  JBALogIn("jba.logIn"),
  JBAManageLicenses("jba.manageLicenses"),
}
