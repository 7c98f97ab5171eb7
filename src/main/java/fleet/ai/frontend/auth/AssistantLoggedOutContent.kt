/*
 * Lays out the signed-out AI assistant panel inside a column: a bold welcome header with the
 * assistant icon inline, a features promo, and a centered login area. The header text comes from
 * ChooseLicenseTitle, which inserts a placeholder keyed by the same tag that this composable maps
 * to the icon. Under the login button, a slot swaps between a Cancel link and a trial or license
 * hint, depending on isAuthInProgress.
 */
package fleet.ai.frontend.auth

import noria.NoriaContext
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.components.inlineContentElement
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.localTheme
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKeys
import fleet.frontend.localPluginScope
import noria.ui.text.Link
import noria.ui.withModifier

@Composable
internal fun ColumnScope.AssistantLoggedOutContent() {
  val theme = localTheme.current
  // This tag must match the key ChooseLicenseTitle passes to appendInlineContent, or the
  // placeholder gets no icon.
  val aiIconTag = "[aiIconTag]"
  val inlineContent = mapOf(
    inlineContentElement(aiIconTag) { 
      Icon(
        IconKeys.Ai.assistant,
        replaceColors = mapOf("icon" to theme[AiThemeKeys.aiIconBackground]),
        modifier = Modifier.padding(start = 4.dp, bottom = 1.dp, top = 0.dp, end = 0.dp)
      )
    }
  )

  UiText(
    text = buildThemedAnnotatedString(ChooseLicenseTitle(theme, aiIconTag)),
    textStyle = TextStyleKeys.header2Bold,
    paragraphStyle = NoriaParagraphStyle.multiline,
    inlineContent = inlineContent
  )

  featuresPromo()
  
  Column(horizontalAlignment = Alignment.CenterHorizontally) {
    NoriaContext.logInButton()
    // The fixed 32 dp height keeps the area under the button the same size whichever branch shows.
    withModifier(Modifier.height(32.dp)) {
      val pluginScope = localPluginScope.current
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        if (isAuthInProgress()) {
          Spacer(Modifier.height(16.dp))
          Link("Cancel", action = cancelLinkAction(pluginScope))
        }
        else {
          Spacer(Modifier.height(8.dp))
          UiText("Start trial or activate license", color = theme[ThemeKeys.textSecondary], textStyle = TextStyleKeys.small)
        }
      }
    }
  }
}
