// Stand-in for the host platform's sign-in actions (fleet.authentication): their triggers; no sign-in or licence page can be had, so nothing performs them.
package fleet.authentication

import noria.model.Trigger

enum class AuthenticationActionId : Trigger {
  JBALogIn, JBAManageLicenses;

  override val id: String get() = "fleet.authentication.$name"
}
