package fleet.ai.frontend.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.ai.frontend.api.cloud.GrazieCloudAuthorizationProgress
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.windowManager
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionContext
import noria.model.buildAction
import noria.ui.events.HandlerScope
import noria.ui.text.Link
import noria.windowManagement.extensions.openUrl
import org.jetbrains.jewel.ui.icon.PathIconKey

object AiIcons {
  val Sunny = PathIconKey("ai/sunny")
}

/** Opens [url] in the browser of the focused window. */
fun browse(url: String) = ActionContext.focused.windowManager.openUrl(url)

/** The icon of an auth screen, centred in a 48 dp box. */
@Composable
fun NoriaContext.aiIcon(iconBuilder: @Composable NoriaContext.() -> Unit) =
  Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) { iconBuilder() }

/** Accepts the pending terms of service. */
@Composable
fun NoriaContext.AcceptTermsOfServiceButton(foreground: Color) {
  val pluginScope = getCurrent(LocalPluginScope)
  Link("Agree and continue", color = foreground) { AgreeClickHandler(pluginScope) }
}

/** With no terms pending, the license is activated through its action. */
@Composable
fun NoriaContext.AutoLicenseButton() =
  Button(text = "Activate License…", style = aiLargeButtonStyle()) {
    actionContext.performAction(AuthenticationActionIds.activateLicense)
  }

internal val ContactSupportClickHandler: HandlerScope.() -> Unit = {
  actionContext.windowManager.openUrl(AiUrls.SUPPORT_URL)
}

/** Stops waiting for the log-in in progress. */
fun cancelLinkAction(pluginScope: PluginScope): Action =
  buildAction("ai.cancelLogIn", "Cancel") {
    callback {
      pluginScope.changeAsync { GrazieCloudAuthorizationProgress.singleOrNull()?.let { delete(it) } }
    }
  }

fun HandlerScope.doOutOfVolumeAction() = actionContext.windowManager.openUrl(AiUrls.GET_AI_PRO_URL)
