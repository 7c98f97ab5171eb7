/*
 * Renders the placeholder for an empty AI chat: an assistant icon, a title and description from
 * AiChatEmptyState, a table of keyboard-shortcut promotions and, when enough chats exist, a
 * chat-history link. chatEmptyState counts recent chats by querying the entity database, then
 * hands the shortcut table to KeyStrokes. KeyStrokes draws each key sequence through Keystroke.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.entities

import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.ChatComponentEntity
import fleet.compose.theme.theme
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKeys

import noria.NoriaContext
import noria.model.performAction
import noria.ui.withModifier
import noria.ui.text.Link

/**
 * The content sits left-aligned inside a full-size box with 36dp padding. Title and description
 * are fixed at 236dp wide, so long text wraps instead of widening the column.
 */
@Composable
fun NoriaContext.chatEmptyState(emptyState: AiChatEmptyState) {
  // only chats that already have content count as recent
  val recentChats = AiChatEntity.all().filter { chat ->
      entities(ChatComponentEntity.parentChatAttr, chat).isNotEmpty()
  }
  BoxWithConstraints(Modifier.fillMaxSize()) {
  Column(Modifier.align(Alignment.CenterStart).padding(36.dp)) {
    Icon(IconKeys.Ai.assistant, DpSize(32.dp, 32.dp), params = mapOf("icon" to theme[AiThemeKeys.aiIconBackground]))
    Spacer(Modifier.height(20.dp))
    withModifier(Modifier.width(236.dp)) {
      UiText(emptyState.title, style = TextStyleKeys.header3, paragraphStyle = NoriaParagraphStyle.left)
    }
    Spacer(Modifier.height(4.dp))
    withModifier(Modifier.width(236.dp)) {
      UiText(emptyState.description, color = theme[ThemeKeys.textSecondary], style = TextStyleKeys.default, paragraphStyle = NoriaParagraphStyle.left)
    }

    // The 8dp gap is added only when there are promotions, since KeyStrokes draws nothing for an
    // empty list.
    if (emptyState.promotion.isNotEmpty()) {
      Spacer(Modifier.height(8.dp))
    }
    KeyStrokes(emptyState.promotion)


    // With 3 non-empty chats the link reads "Chats History (3)". With one or none it is hidden. A
    // click runs the recentChats action in the current action context.
    if (recentChats.size >= 2) {
      Spacer(Modifier.height(20.dp))
      Link("Chats History (${recentChats.size})", color = theme[AiThemeKeys.aiIconText]) {
        performAction(actionContext, AiActionIds.recentChats)
      }
    }

  }
  }
}

/**
 * The left column holds the key caps and the right column holds each promotion's name and
 * location. Both columns drop promotions whose shortcut is empty, so row i in one matches row i in
 * the other. Each promotion's shortcut is computed once per column.
 */
@Composable
private fun NoriaContext.KeyStrokes(shortcuts: List<AiKeystrokePromotion>) {
  if (shortcuts.isEmpty()) return
  Row {
    Column {
      for (keys in shortcuts.map { it.shortcut(this@KeyStrokes) }.filterNot { it.isEmpty() }) {
        Keystroke(keys)
        Spacer(Modifier.size(8.dp))
      }
    }
    Column {
      for (promotion in shortcuts.filterNot { it.shortcut(this@KeyStrokes).isEmpty() }) {
        // The 24dp row height equals the key cap height in Keystroke, and both columns add the
        // same 8dp spacer, which keeps each label level with its keys.
        Row(Modifier.height(24.dp), verticalAlignment = Alignment.CenterVertically) {
          UiText(promotion.name, style = TextStyleKeys.default)
          Spacer(Modifier.width(4.dp))
          UiText(promotion.location, color = theme[ThemeKeys.textSecondary], style = TextStyleKeys.default)
        }
        Spacer(Modifier.size(8.dp))
      }
    }
  }
}

@Composable
private fun NoriaContext.Keystroke(shortcut: List<String>) {
  // Each key is a cap with 4dp rounded corners, at least 24dp wide, followed by a 4dp gap. The row
  // is at least 60dp wide, even for a single short key.
  Row(modifier = Modifier.widthIn(min = 60.dp)) {
    for (key in shortcut) {
      Box(Modifier.background(theme[ThemeKeys.secondaryButtonBackgroundHovered], RoundedCornerShape(CornerSize(4.dp)))) {
        Box(Modifier.height(24.dp).widthIn(min = 24.dp).padding(start = 4.dp, end = 4.dp), Alignment.Center) {
          UiText(key, style = TextStyleKeys.defaultSemiBold)
        }
      }
      Spacer(Modifier.width(4.dp))
    }
  }
}
