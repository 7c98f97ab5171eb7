/*
 * Builds and shows a dismissable error banner for a lost network connection.
 * showConnectionErrorBanner writes the closing rules, focus policy and optional action name into a
 * single ConnectionErrorBanner entity, then shows it as a dialog in the last focused window. For
 * rendering, the overload that takes actionDisplayName passes the text from
 * buildConnectionErrorText to the overload that draws the styled container.
 */
package fleet.ai.frontend

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope

import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.compose.theme.LocalFontRasterizationSettings
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.text
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.layout.topDialog
import fleet.compose.theme.theme
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.showDialog
import fleet.kernel.newOrMutateSingleton
import fleet.util.enumSetOf

import noria.NoriaContext

fun ChangeScope.showConnectionErrorBanner(actionDisplayName: String? = null) {
  // Each call sets all three fields, so a later call with a null name clears a name set by an
  // earlier call.
  val banner = newOrMutateSingleton(ConnectionErrorBanner::class) {
    // The banner closes on cancel or on a click outside it.
    closeOn = enumSetOf(CloseOn.CANCEL, CloseOn.CLICK_OUTSIDE)
    focusPolicy = DialogFocusPolicy.NON_FOCUSABLE
    this.actionDisplayName = actionDisplayName
  }
  showDialog(lastFocusedWindow(), banner)
}

@Composable
fun NoriaContext.connectionErrorBanner(
  content: @Composable NoriaContext.() -> Unit,
) {
  // The row draws the top-dialog shape with the AI error fill and border, then pads the content by
  // 16 dp horizontally and 8 dp vertically.
  Row(
    modifier = Modifier.topDialog(
      color = AiThemeKeys.aiErrorFill,
      contentColor = null,
      borderColor = AiThemeKeys.aiErrorBorder,
      thickness = Thickness.regular,
    ).padding(horizontal = 16.dp, vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    content()
  }
}

@Composable
fun NoriaContext.buildConnectionErrorText(actionDisplayName: String?): AnnotatedString {
  return buildAnnotatedString {
    // Only the first sentence uses the semibold style, with the current theme and font
    // rasterization settings. The appended text keeps the builder's default style.
    text(
      "No internet connection.",
      TextStyleKeys.defaultSemiBold,
      theme = theme,
      fontRasterizationSettings = getCurrent(LocalFontRasterizationSettings),
    )
    append(" ")
    // The name is inserted verbatim after "try to", so it must read as a verb phrase. For example,
    // "send the message" gives "No internet connection. Please check your network settings and try
    // to send the message."
    if (actionDisplayName == null) {
      append("Please check your network settings and try again.")
    }
    else {
      append("Please check your network settings and try to $actionDisplayName.")
    }
  }
}

@Composable
fun NoriaContext.connectionErrorBanner(actionDisplayName: String?) {
  connectionErrorBanner {
    UiText(buildConnectionErrorText(actionDisplayName))
  }
}
