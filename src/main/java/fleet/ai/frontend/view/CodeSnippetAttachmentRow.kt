/*
 * Lays out one chat snippet attachment inside a row: an optional icon, the attachment's
 * presentable name, and a close button, separated by fixed spacers of 2, 4 and 2 dp. Clicking the
 * button fires the Cancel trigger.
 */
package fleet.ai.frontend.view

import noria.NoriaContext
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.ai.frontend.api.internal.ChatSnippetAttachmentEntity
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.getTheme
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.ActionGhostButton
import noria.model.CommonTrigger
import noria.model.ThemeKey

@Composable
private fun RowScope.CodeSnippetAttachmentRow(entity: ChatSnippetAttachmentEntity) {
  // Add horizontal padding
  Spacer(Modifier.width(2.dp))

  val icon = entity.iconKey
  // When the entity has no icon key, the icon is skipped but both 2 dp spacers remain, so the name
  // starts after 4 dp.
  if (icon != null) {
    Icon(
      ThemeKey(icon),
      iconSize = DpSize(16.dp, 16.dp)
    )
  }

  Spacer(Modifier.width(2.dp))

  UiText(text = entity.attachment.presentableName,
         color = getTheme()[AiThemeKeys.aiButtonTextDefault])

  // Remove button
  Spacer(Modifier.width(4.dp))

  // The button fires the shared Cancel trigger instead of a callback tied to this entity, and it
  // is marked non-focusable.
  ActionGhostButton(
    onClick = CommonTrigger.Cancel,
    icon = IconKeys.close,
    tooltip = "Remove Snippet",
    style = NoriaContext.aiActionIconStyle(),
    modifier = Modifier.nonFocusable())

  Spacer(Modifier.width(2.dp))
}
