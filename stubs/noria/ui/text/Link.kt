// Stand-in for the host's links (noria.ui.text): a clickable text in the link colour.
package noria.ui.text

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import fleet.compose.theme.components.Icon
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.model.Action
import noria.model.TextSpec
import noria.model.TextStyleKeys
import noria.model.ThemeKey
import noria.ui.events.HandlerScope

/** A link: clicking it runs [onClick], or performs [action]. [icon] is any icon key (drawn as a placeholder). */
@Composable
fun Link(
  text: String,
  modifier: Modifier = Modifier,
  color: Color? = null,
  style: ThemeKey<TextSpec> = TextStyleKeys.default,
  icon: Any? = null,
  isIconAtEnd: Boolean = false,
  enabled: Boolean = true,
  action: Action? = null,
  onClick: HandlerScope.() -> Unit = {},
) {
  val c = color ?: theme[ThemeKeys.linkText]
  val spec = theme[style]
  Row(
    modifier.clickable(enabled = enabled) {
      if (action != null) HandlerScope.actionContext.performAction(action) else HandlerScope.onClick()
    },
    verticalAlignment = Alignment.CenterVertically,
  ) {
    val iconKey = icon?.let { ThemeKey("link.icon", it.toString()) }
    if (iconKey != null && !isIconAtEnd) Icon(iconKey, params = mapOf("icon" to c))
    BasicText(text, style = spec.toTextStyle(c).copy(textDecoration = TextDecoration.Underline))
    if (iconKey != null && isIconAtEnd) Icon(iconKey, params = mapOf("icon" to c))
  }
}
