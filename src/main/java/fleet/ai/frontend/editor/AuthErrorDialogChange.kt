/*
 * A database change that shows the AI authentication error dialog for a configuration lookup that
 * failed.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.ChangeScope

import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.AiAuthenticationError
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.auth.showAiAuthErrorDialog

internal class AuthErrorDialogChange(private val result: Result<GrazieCloudConfiguration, AiAuthenticationError>) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // This change is built only in the Error branch of the configuration lookup, so the cast to
    // Error holds there.
    changeScope.showAiAuthErrorDialog((result as Result.Error).error)
  }
}
