/*
 * Lays out the terms section in order: a bold header, a 24 dp gap, the region-specific terms text
 * built as a themed annotated string, another 24 dp gap, then a centered Column holding
 * TermsOfServiceColumn.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.LocalTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.dock.connectors.region.Region
import fleet.frontend.LocalPluginScope

internal class TermsOfServiceColumnContent(
  private val waiting: Boolean,
  private val region: Region
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(column: ColumnScope) {
    UiText("JetBrains AI Terms of Service", style = TextStyleKeys.header2Bold)
    Spacer(Modifier.height(24.dp))
    // The theme is read here, outside the string-builder lambda, and handed to TermsOfServiceText
    // along with the region.
    val theme = with(column) { LocalTheme.current }
    UiText(buildThemedAnnotatedString { it.TermsOfServiceText(theme, region) },
                  paragraphStyle = NoriaParagraphStyle.multiline)
    Spacer(Modifier.height(24.dp))
    // The plugin scope is read once here and passed to TermsOfServiceColumn together with the
    // waiting flag.
    val pluginScope = with(column) { LocalPluginScope.current }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
      TermsOfServiceColumn(waiting = waiting, pluginScope = pluginScope)
    }
  }
}
