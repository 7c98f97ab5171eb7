/*
 * Opens the AI authentication error dialog within a database change, using the error from a failed
 * cloud configuration result.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.ChangeScope

import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.AiAuthenticationError
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.auth.showAiAuthErrorDialog

internal class AiAuthErrorChange(private val config: Result<GrazieCloudConfiguration, AiAuthenticationError>) : (ChangeScope) -> Unit {
  override operator fun invoke(change: ChangeScope) {
    // The config must be Result.Error, because a success value fails this cast.
    change.showAiAuthErrorDialog((config as Result.Error).error)
  }
}
