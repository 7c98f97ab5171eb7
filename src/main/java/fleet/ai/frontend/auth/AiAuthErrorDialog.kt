/*
 * Shows the AI authentication error as a non-modal banner dialog. showAiAuthErrorDialogIfNeeded
 * reads the cloud authentication status, turns it into an error and, unless the token is still
 * pending, opens the dialog inside a change transaction. showAiAuthErrorDialog fills the dialog
 * entity with the error, close rules and a default action, then shows it in the last focused
 * window. The composable renders the error message and, when the error carries a fix, one button
 * whose confirm trigger runs that default action.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.cloud.AiAuthenticationError
import fleet.ai.frontend.api.cloud.AiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.obtainAiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.toError
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.compose.theme.ai.aiButtonStyle
import fleet.compose.theme.components.Banner
import fleet.compose.theme.components.BannerStyle
import fleet.compose.theme.components.bannerShape
import fleet.compose.theme.layout.topDialog
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.detach
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.showDialog
import fleet.frontend.ui.components.actionButton
import fleet.kernel.change
import fleet.kernel.newOrMutateSingleton
import fleet.util.enumSetOf
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.model.performAction

@Composable
fun NoriaContext.aiAuthErrorDialog(dialog: AiAuthErrorDialog) = Banner(
  Modifier.topDialog(shape = bannerShape),
  text = dialog.error.message,
  style = BannerStyle.AI,
  actions = {
    val fix = dialog.error.fix
    if (fix != null) {
      // The button fires the confirm trigger, which runs the dialog's defaultAction; the fix text
      // doubles as the description when none is given.
      actionButton(CommonTrigger.ConfirmDialog, fix.text, fix.description ?: fix.text, style = aiButtonStyle())
    }
  }
)

/**
 * Returns true only when a dialog was opened; a status with no error, or WaitingForToken, yields
 * false and shows nothing.
 */
suspend fun showAiAuthErrorDialogIfNeeded(): Boolean {
  val status = obtainAiCloudAuthenticationStatus()

  val error = status.toError()
  // no dialog while the token is still being obtained
  if (error != null && status != AiCloudAuthenticationStatus.Authenticated.WaitingForToken) {
    change { showAiAuthErrorDialog(error) }
    return true
  }

  return false
}


/**
 * The entity comes from newOrMutateSingleton keyed by the dialog class, so repeated calls write
 * into that one entity's fields.
 */
fun ChangeScope.showAiAuthErrorDialog(error: AiAuthenticationError) = newOrMutateSingleton(AiAuthErrorDialog::class) {
  closeOn = enumSetOf(CloseOn.CANCEL, CloseOn.CLICK_OUTSIDE)
  focusPolicy = DialogFocusPolicy.NON_MODAL_ALWAYS_FOCUSED
  this.error = error
  // The error is read from the dialog when the action runs, so it uses the latest error set; with
  // no fix or no trigger it just closes.
  defaultAction = {
    this@newOrMutateSingleton.error.fix?.trigger?.let { trigger ->
      performAction(trigger)
    }
    ConfirmDialogCommand.CLOSE
  }
}.let { dialog: AiAuthErrorDialog ->
  dialog.detach()
  showDialog(lastFocusedWindow(), dialog)
}

/**
 * Reuses the regular error dialog with a fixed message whose fix points at the action for getting
 * a Pro license.
 */
fun ChangeScope.showLicenseExpiredDialog() {
  showAiAuthErrorDialog(
    AiAuthenticationError(
      "Your AI License has expired",
      AiAuthenticationError.Fix.from(AuthenticationActionIds.getProLicense)
    )
  )
}
