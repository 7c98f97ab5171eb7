/*
 * Draws AI chat input inlays as rounded chips: inlayRenderer passes only AiInputInlay values on,
 * renderAiInlay picks colors by subtype, and renderInlay lays out an optional icon followed by the
 * name.
 */
package fleet.ai.frontend.view

import andel.lines.Inlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.AiInputInlay
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys

import noria.NoriaContext
import noria.model.ThemeKey

fun inlayRenderer(): @Composable NoriaContext.(Inlay) -> Unit {
  // Any inlay that is not an AiInputInlay draws nothing.
  return { inlay ->
    if (inlay is AiInputInlay) {
      renderAiInlay(inlay)
    }
  }
}

@Composable
private fun NoriaContext.renderAiInlay(inlay: AiInputInlay) {
  // Commands get the secondary background and text colors, while attachments get the AI attachment
  // background with primary text.
  when (inlay) {
    is AiInputInlay.Command -> renderInlay(
      bgColor = theme[ThemeKeys.backgroundSecondary],
      iconKey = inlay.iconKey,
      inlay = inlay,
      textColor = theme[ThemeKeys.textSecondary],
    )
    is AiInputInlay.Attachment -> renderInlay(
      bgColor = theme[AiThemeKeys.aiAttachmentBackgroundDefault],
      iconKey = inlay.iconKey,
      inlay = inlay,
      textColor = theme[ThemeKeys.textPrimary],
    )
  }
}

@Composable
private fun NoriaContext.renderInlay(bgColor: Color, iconKey: ThemeKey<String>?, inlay: AiInputInlay, textColor: Color) {
  Row(
    modifier = Modifier.background(bgColor, shape = RoundedCornerShape(4.dp)),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Chip padding is 2dp before the content and 4dp after the name.
    Spacer(Modifier.width(2.dp))

    // With no icon key, both the icon and its 2dp gap are left out, so the name follows the
    // leading spacer directly.
    if (iconKey != null) {
      Icon(iconKey, DpSize(16.dp, 16.dp))
      Spacer(Modifier.width(2.dp))
    }

    UiText(inlay.presentableName, textColor)

    Spacer(Modifier.width(4.dp))
  }
}
