/*
 * Builds the trial-not-available screen in order: the retry button, an 8 dp gap, the buy button,
 * another 8 dp gap, then the check-license link. The authorizing flag is computed once and shared
 * by both buttons. Each button gets its own 268 dp width modifier, so the two buttons have the
 * same width.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.api.cloud.GrazieCloudAuthorizationProgress

import noria.NoriaContext
import noria.ui.withModifier

internal object TrialNotAvailableScreen : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    // Both buttons stay disabled while an authorization is in progress.
    val authorizing = (GrazieCloudAuthorizationProgress.singleOrNull() != null)
    context.withModifier(Modifier.width(268.dp)) {
      TrialNotAvailableRetryButton(authorizing = authorizing)(this)
    }
    Spacer(Modifier.height(8.dp))
    context.withModifier(Modifier.width(268.dp)) {
      TrialNotAvailableBuyButton(authorizing = authorizing)(this)
    }
    Spacer(Modifier.height(8.dp))
    context.checkLicenseLink()
  }
}
