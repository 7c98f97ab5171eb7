/*
 * Shows the too-many-requests screen as a single Refresh button. It turns the presence of an
 * authorization-progress value into the authorizing flag and passes that flag to
 * TooManyRequestsButtonContent.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.api.cloud.GrazieCloudAuthorizationProgress

import noria.NoriaContext
import noria.ui.withModifier

internal object TooManyRequestsScreen : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    // The button stays disabled while an authorization is in progress.
    val authorizing = (GrazieCloudAuthorizationProgress.singleOrNull() != null)
    // The 268 dp width is applied through the context so the button content inside lays out at
    // that width.
    context.withModifier(Modifier.width(268.dp)) {
      TooManyRequestsButtonContent(authorizing = authorizing)(this)
    }
  }
}
