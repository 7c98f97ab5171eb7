/*
 * Builds the "Welcome to JetBrains AI" header in bold header style. The product name is tinted
 * with the theme's AI icon text color, and the text ends with an inline content slot for the given
 * icon tag.
 */
package fleet.ai.frontend.auth

import androidx.compose.foundation.text.appendInlineContent
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.ThemedAnnotatedStringBuilder
import fleet.compose.theme.keys.TextStyleKeys
import noria.model.Theme

internal class ChooseLicenseTitle(val theme: Theme, val aiIconTag: String): (ThemedAnnotatedStringBuilder) -> Unit {
  override fun invoke(builder: ThemedAnnotatedStringBuilder) {
    builder.text("Welcome to", textStyle = TextStyleKeys.header2Bold)
    builder.text(
      text = " JetBrains AI",
      textStyle = TextStyleKeys.header2Bold,
      color = theme[AiThemeKeys.aiIconText]
    )
    builder.builder.appendInlineContent(aiIconTag)
  }
}
