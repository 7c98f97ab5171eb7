/*
 * Renders one suggestion row: a leading icon or placeholder, then the item name with the part
 * matching the typed prefix highlighted, then optional gray secondary text. Plain and secondary
 * text colours come from the list's cell colours, while match colours come from the completion
 * theme keys.
 */
package fleet.ai.frontend.api.internal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.AiInputInlay
import fleet.compose.theme.theme
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.ui.gotoPanel.GotoMatcher

private class PopupItemLayout(private val item: AiInputInlay, private val prefixText: String) {
  @androidx.compose.runtime.Composable
  operator fun invoke(rowScope: RowScope, colors: ItemCellColors) {
    with (rowScope) {
      // Children of the row are separated by 4 dp gaps.
      Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        val iconKey = item.iconKey
        if (iconKey != null) {
          Icon(iconKey)
        } else if (item is AiInputInlay.Attachment) {
          Spacer(Modifier.width(16.dp))
        }

        // The name is matched against prefixText with a GotoMatcher that is strict about
        // boundaries but not boundary-aware. Matches get the completion colours, and long names
        // are trimmed in the middle.
        UiText(text = buildStringWithMatcher(
          text = item.presentableName,
          matcher = GotoMatcher(prefixText, isBoundariesAware = false, isBoundariesStrict = true).toMatcher(),
          baseSpanStyle = TextStyleKeys.code,
          baseForeground = colors.text,
          matchingForeground = theme[ThemeKeys.completionMatchText],
          matchingBackground = theme[ThemeKeys.completionMatchBackground]
        ), trim = Trim.Middle)

        // Secondary text is drawn only when grayText is non-null, in the secondary colour and also
        // middle-trimmed.
        item.grayText?.let {
          UiText(it, color = colors.secondaryText, trim = Trim.Middle)
        }
      }
    }
  }
}
