// Stand-in for the host platform's AI hooks (fleet.frontend.ai): sign-in state of the AI service, its action ids and data keys.
package fleet.frontend.ai

import fleet.api.FileAddress
import fleet.authentication.JbaAuthenticationStatus
import fleet.authentication.jbaAuthenticationStatus
import noria.model.DataKey
import noria.model.Trigger

/** Whether the user is signed in to the AI service: never, here (nobody signs in). */
fun aiIsLoggedIn(): Boolean = jbaAuthenticationStatus() is JbaAuthenticationStatus.Authenticated

object AiFrontendActionIds {
  val workspaceInDocker: Trigger = Trigger("ai.workspaceInDocker")
}

object AiFrontendDataKeys {
  val workspaceInDockerProjectDir: DataKey<FileAddress> = DataKey("ai.workspaceInDocker.projectDir")
}
