// Stand-in for the host's banners, menus and item colours (fleet.compose.theme.components).
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext

enum class BannerStyle(val fill: Color, val border: Color) {
  AI(Color(0xFFF1ECFD), Color(0xFF7B4FE4)),
  Info(Color(0xFFEAF1FD), Color(0xFF3574F0)),
  Warning(Color(0xFFFFF6DC), Color(0xFFE0A100)),
  Error(Color(0xFFFDECEC), Color(0xFFD32F2F)),
}

val bannerShape: Shape = RoundedCornerShape(6.dp)

/** A message with its action buttons. */
@Composable
fun Banner(modifier: Modifier = Modifier, text: String, style: BannerStyle = BannerStyle.Info, actions: @Composable NoriaContext.() -> Unit = {}) {
  Row(
    modifier.background(style.fill, bannerShape).border(1.dp, style.border, bannerShape).padding(12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    BasicText(text, Modifier.weight(1f, fill = false), style = TextStyle(color = Color(0xFF1F1F1F), fontSize = 13.sp))
    Spacer(Modifier.width(12.dp))
    NoriaContext.actions()
  }
}

/** The colours of a list or tree cell. */
data class ItemCellColors(val text: Color, val secondaryText: Color, val background: Color)

/** The state of a list or tree cell. */
interface ItemCellState {
  val isSelected: Boolean
  val isHovered: Boolean
}

/** The state of a list item as drawn. */
open class ItemOpts(override val isSelected: Boolean = false, override val isHovered: Boolean = false) : ItemCellState

@Composable
fun itemCellColors(state: ItemCellState): ItemCellColors = ItemCellColors(
  text = theme[ThemeKeys.listItemTextDefault],
  secondaryText = theme[ThemeKeys.textSecondary],
  background = when {
    state.isSelected -> theme[ThemeKeys.listItemBackgroundSelected]
    state.isHovered -> theme[ThemeKeys.listHoveredItemBackground]
    else -> Color.Transparent
  },
)

@Composable
fun popupItemCellColors(item: ItemOpts): ItemCellColors = itemCellColors(item)

/** An entry of a [Menu]. */
sealed class MenuItem(val text: String) {
  class Action(text: String, val enabled: Boolean = true, val action: () -> Unit) : MenuItem(text)
}

/** A column of menu entries; clicking one runs it. */
@Composable
fun Menu(items: List<MenuItem>, modifier: Modifier = Modifier, onClose: () -> Unit = {}) {
  Column(modifier.background(theme[ThemeKeys.popupBackground]).padding(vertical = 4.dp)) {
    items.forEach { item ->
      when (item) {
        is MenuItem.Action -> BasicText(
          item.text,
          Modifier.fillMaxWidth().clickable(enabled = item.enabled) { item.action(); onClose() }.padding(horizontal = 12.dp, vertical = 4.dp),
          style = TextStyle(color = if (item.enabled) theme[ThemeKeys.textPrimary] else theme[ThemeKeys.textDimmed], fontSize = 13.sp),
        )
      }
    }
  }
}
