/*
 * Renders the AI Assistant sign-in and licensing screens: pickAuthScreen reads the current cloud
 * authentication status and shows one screen composable for it. The info and error screens share
 * aiScreenIconWithContent, which stacks an icon, an optional bold title, a description and
 * caller-supplied actions inside aiScreen's centered, padded column. Most screens end with
 * logInButton, which disables itself and changes its label while a
 * GrazieCloudAuthorizationProgress entity exists. The terms-of-service screen also depends on the
 * selected region, collected from the plugin scope's region settings, and on the stored consent
 * state.
 */
package fleet.ai.frontend.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.noriaCollectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fleet.ai.frontend.api.cloud.AiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.AuthUserStateEntity
import fleet.ai.frontend.api.cloud.ConsentResult
import fleet.ai.frontend.api.cloud.GrazieCloudAuthorizationProgress
import fleet.ai.frontend.api.cloud.obtainAiCloudAuthenticationStatus
import fleet.common.region.regionSettings
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.theme
import fleet.dock.connectors.region.Regions
import fleet.frontend.LocalPluginScope
import fleet.kernel.saga
import noria.NoriaContext
import noria.ui.events.HandlerScope
import noria.ui.text.Link
import noria.ui.withModifier
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun NoriaContext.pickAuthScreen() {
  // Several statuses share one screen: both Expired cases go to trialOrLicenseEnded, both
  // OutOfCredits cases go to outOfVolume, and Banned, FailedToLogIn and InternalError go to
  // failedToLogIn. WaitingForToken reuses the NoLicense screen, and any status not listed falls
  // through to the logged-out screen.
  when (val status = obtainAiCloudAuthenticationStatus()) {
    is AiCloudAuthenticationStatus.Authenticated.NoLicense -> chooseLicense()
    is AiCloudAuthenticationStatus.Authenticated.Pro.Expired -> trialOrLicenseEnded()
    is AiCloudAuthenticationStatus.Authenticated.Pro.OutOfCredits -> outOfVolume()
    is AiCloudAuthenticationStatus.Authenticated.Trial.Expired -> trialOrLicenseEnded()
    is AiCloudAuthenticationStatus.Authenticated.Trial.OutOfCredits -> outOfVolume()
    is AiCloudAuthenticationStatus.Authenticated.Trial.WaitingForConsent -> termsOfService()
    is AiCloudAuthenticationStatus.Authenticated.Enterprise.Prohibited -> enterpriseProhibited()
    is AiCloudAuthenticationStatus.Authenticated.WaitingForToken -> chooseLicense()
    is AiCloudAuthenticationStatus.AuthenticationError.Banned -> failedToLogIn()
    is AiCloudAuthenticationStatus.AuthenticationError.FailedToLogIn -> failedToLogIn()
    is AiCloudAuthenticationStatus.AuthenticationError.TerritoryLimitation -> territoryLimitation()
    is AiCloudAuthenticationStatus.AuthenticationError.TooManyRequests -> tooManyRequests()
    is AiCloudAuthenticationStatus.AuthenticationError.TrialNotAvailable -> trialNotAvailable()
    // This branch matches by equality rather than with is, so InternalError is a single value, not
    // a family of subtypes.
    AiCloudAuthenticationStatus.InternalError -> failedToLogIn()
    else -> assistantLoggedOutState()
  }
}


/**
 * The receiver is ColumnScope, so the rows stack vertically in the caller's column. There are four
 * icon-and-bold-label rows 12dp apart, a pricing link, and 24dp of space above and below the
 * block.
 */
@Composable
internal fun ColumnScope.featuresPromo() {
  Spacer(Modifier.height(24.dp))
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(AllIconsKeys.Nodes.Console, null, tint = JewelTheme.globalColors.text.info)
    Spacer(Modifier.width(12.dp))
    Text("Project-aware", style = TextStyle(fontWeight = FontWeight.Bold))
  }
  Spacer(Modifier.height(12.dp))
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(AllIconsKeys.Actions.Search, null, tint = JewelTheme.globalColors.text.info)
    Spacer(Modifier.width(12.dp))
    Text("Search through your codebase", style = TextStyle(fontWeight = FontWeight.Bold))
  }
  Spacer(Modifier.height(12.dp))
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(AiIcons.Sunny, null, tint = JewelTheme.globalColors.text.info)
    Spacer(Modifier.width(12.dp))
    Text("Generate commit messages", style = TextStyle(fontWeight = FontWeight.Bold))
  }
  Spacer(Modifier.height(12.dp))
  Row(verticalAlignment = Alignment.CenterVertically) {
    Icon(AllIconsKeys.Nodes.DataColumn, null, tint = JewelTheme.globalColors.text.info)
    Spacer(Modifier.width(12.dp))
    Text("Generate and fix code", style = TextStyle(fontWeight = FontWeight.Bold))
  }
  Spacer(Modifier.height(12.dp))
  // Clicking the link opens the external features page; it does not change any auth state.
  Link(
    text = "See all features and pricing",
    color = theme[AiThemeKeys.AiIconText],
    onClick = { browse("https://www.jetbrains.com/ai/") }
  )
  Spacer(Modifier.height(24.dp))
}

/**
 * The license prompt shows the promo before the login button, which is the reverse of the order in
 * assistantLoggedOutState.
 */
@Composable
private fun NoriaContext.chooseLicense() {
  aiScreen {
    ai_cloud_ai_message_title()

    featuresPromo()

    logInButton()
  }
}

@Composable
private fun NoriaContext.termsOfService() {
  // The region id is collected as state, so changing the selected region recomposes this screen
  // with the matching terms link or territory message.
  val regionExternalIdState = getCurrent(LocalPluginScope).coroutineContext.regionSettings.selectedRegionId.noriaCollectAsState()
  // the region is resolved again only when the selected region id changes
  val region = remember(regionExternalIdState.value) {
    Regions.fromExternalId(regionExternalIdState.value)
  }
  // When no AuthUserStateEntity exists, the null-safe chain gives null, which is not equal to
  // Waiting, so the flag is false.
  val hasPendingTermsOfService = AuthUserStateEntity.singleOrNull()?.consent == ConsentResult.Waiting

  aiScreen {
    withModifier(Modifier.width(268.dp)) {
      // The territory message needs both conditions. For example, pending consent in a prohibited
      // region shows the unavailable text, but the same region with consent not pending still
      // shows the terms with AutoLicenseButton.
      if (hasPendingTermsOfService && region.isJetBrainsAiCloudProhibited) {
        ai_cloud_ai_unavailable_title()

        ai_cloud_territory_limitation_message()
      }
      else {
        ai_cloud_license_terms()

        // The link is built before the message so that ai_cloud_tos_message can embed it. Its
        // target URL comes from the region mapping, so each region opens its own terms page.
        val link = Link(
          text = AiBundle.message("ai_cloud_license_link"),
          color = JewelTheme.globalColors.text.info,
          onClick = { browse(AiUrls.TERMS_OF_SERVICE_URL_MAPPING(region)) })

        ai_cloud_tos_message(link)

        // While consent is pending the user must accept the terms; otherwise the license button is
        // offered instead.
        if (hasPendingTermsOfService) AcceptTermsOfServiceButton(foreground = JewelTheme.globalColors.text.info)
        else AutoLicenseButton()
      }
    }
  }
}

@Composable
private fun NoriaContext.assistantLoggedOutState() =
  aiScreen {
    ai_cloud_not_auth_title()

    ai_cloud_not_auth_message()

    logInButton()

    featuresPromo()
  }

/**
 * Passing a null title makes aiScreenIconWithContent skip both the bold title and the spacer after
 * it, so the description follows the icon directly.
 */
@Composable
private fun NoriaContext.trialOrLicenseEnded() =
  infoScreen(title = null, description = "You need a license to continue using AI Assistant") {
    Link(
      text = "Buy license",
      color = LocalContentColor.current,
      icon = AllIconsKeys.Ide.External_link_arrow,
      isIconAtEnd = true,
      onClick = { browse("https://www.jetbrains.com/ai/") }
    )

    logInButton()

    // Below the buy and login actions, users who already bought a license can trigger a refresh
    // instead of logging in again.
    checkLicenseLink()
  }

@Composable
private fun NoriaContext.territoryLimitation() =
  accessErrorScreen(
    title = "Failed to access due to regional restrictions.",
    description = "Unfortunately, JetBrains AI is currently unavailable in your location."
  ) {
    logInButton()
  }

@Composable
private fun NoriaContext.enterpriseProhibited() =
  accessErrorScreen(
    title = "Failed to access due to organization restrictions.",
    description = "JetBrains AI is prohibited by your organization."
  ) {
    logInButton()
  }

@Composable
private fun NoriaContext.failedToLogIn() =
  accessErrorScreen(title = "Failed to Log In.", description = "Try again or contact support.") {
    logInButton()
  }

@Composable
private fun NoriaContext.trialNotAvailable() =
  accessErrorScreen(title = "Trial is not available.", description = "Unfortunately, JetBrains AI trial is currently unavailable.") {
    logInButton()
  }

@Composable
private fun NoriaContext.tooManyRequests() =
  accessErrorScreen(
    title = "You have used up the maximum amount of requests to JetBrains AI.",
    description = "Try again in 1 hour."
  ) {
    logInButton()
  }

@Composable
private fun NoriaContext.outOfVolume() =
  accessErrorScreen(
    title = "You ran out of volume.",
    description = "You need a license to continue using AI Assistant."
  ) {
    logInButton()
  }

/**
 * The plugin scope is read during composition and captured, because the click handler runs later
 * in HandlerScope. The saga launched there refreshes the authenticated licenses in the background.
 */
@Composable
internal fun NoriaContext.checkLicenseLink() {
  val pluginScope = getCurrent(LocalPluginScope)
  aiLink("Check license") {
    pluginScope.saga {
      refreshAuthenticatedLicenses()
    }
  }
}

/**
 * The info variant uses a neutral status icon tinted with the info color and allows a null title.
 */
@Composable
private fun NoriaContext.infoScreen(title: String?, description: String, actions: @Composable NoriaContext.() -> Unit) =
  aiScreenIconWithContent(
    iconBuilder = { Icon(AllIconsKeys.Status.TypeKnown, null, tint = JewelTheme.globalColors.text.info) },
    title = title,
    description = description,
    actions
  )

/**
 * The error variant requires a non-null title and tints its icon with the theme's error color.
 */
@Composable
private fun NoriaContext.accessErrorScreen(title: String, description: String, actions: @Composable NoriaContext.() -> Unit) =
  aiScreenIconWithContent(
    iconBuilder = { Icon(AllIconsKeys.General.ErrorDialog, null, tint = JewelTheme.globalColors.text.error) },
    title = title,
    description = description,
    actions
  )

/**
 * Screen layout helper: a centered column holding the icon, the optional title, the description
 * and then the action builder, with 16dp gaps between the sections.
 */
@Composable
private fun NoriaContext.aiScreenIconWithContent(
  iconBuilder: @Composable NoriaContext.() -> Unit,
  title: String?,
  description: String,
  buttonsBuilder: @Composable NoriaContext.() -> Unit,
) {
  aiScreen {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
      aiIcon(iconBuilder)

      Spacer(Modifier.height(16.dp))

      // A null title drops its 16dp spacer too, so there is never a double gap between the icon
      // and the description.
      if (title != null) {
        Text(title, style = TextStyle(fontWeight = FontWeight.Bold))
        Spacer(Modifier.height(16.dp))
      }

      Text(description)

      Spacer(Modifier.height(16.dp))

      buttonsBuilder()
    }
  }
}

/**
 * Every screen goes through here. The Box centers the content, the Column adds 16dp padding, and
 * the content lambda receives ColumnScope, which is what lets featuresPromo be called inside it.
 */
@Composable
private fun NoriaContext.aiScreen(content: @Composable ColumnScope.() -> Unit) =
  Box(contentAlignment = Alignment.Center) {
    Column(Modifier.padding(16.dp)) {
      content()
    }
  }

@Composable
private fun NoriaContext.aiLink(text: String, onClick: HandlerScope.() -> Unit) =
  Link(text = text, style = TextStyleKeys.Medium, color = theme[AiThemeKeys.AiIconText], onClick = onClick)

@Composable
internal fun NoriaContext.logInButton() {
  val authInProgress = isAuthInProgress()
  // The fixed 268dp width matches the column width on the terms screen, so buttons line up across
  // screens.
  withModifier(Modifier.width(268.dp)) {
    Button(
      text = "Log In to JetBrains Account…".takeIf { authInProgress.not() } ?: "Logging In…",
      enabled = authInProgress.not(),
      style = aiLargeButtonStyle()
    ) {
      LogInButtonHandler()
    }
  }
}

/**
 * Returns true exactly when a GrazieCloudAuthorizationProgress entity is present; the login button
 * reads this on each composition.
 */
internal fun isAuthInProgress(): Boolean {
  return GrazieCloudAuthorizationProgress.singleOrNull() != null
}
