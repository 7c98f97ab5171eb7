// Stand-in for the host's list views (noria.ui.components.list): a column of cells, clickable, with hover colours.
package noria.ui.components.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.itemCellColors
import noria.NoriaContext
import noria.ui.events.HandlerScope

data class ListViewOptions(
  val keyboardClickEvents: Boolean = true,
  val mouseClickEvents: Boolean = true,
  val stickySelection: Boolean = false,
  val itemSpacing: Dp = 0.dp,
)

/** The state of a list cell as drawn. */
class ListItemOpts(isSelected: Boolean = false, isHovered: Boolean = false, val index: Int = 0) : ItemOpts(isSelected, isHovered)

/** An item of a list and how it is drawn. */
class ListItem<T>(val index: Int, val item: T, val renderer: @Composable NoriaContext.(ListItemOpts) -> Unit)

class ListModel<T>(
  val items: Int,
  val viewOptions: ListViewOptions,
  val onItemClick: HandlerScope.(T) -> Unit,
  val listItem: (Int) -> ListItem<T>,
)

fun <T> listModel(
  items: Int,
  viewOptions: ListViewOptions = ListViewOptions(),
  onItemClick: HandlerScope.(T) -> Unit = {},
  listItem: (Int) -> ListItem<T>,
): ListModel<T> = ListModel(items, viewOptions, onItemClick, listItem)

@Composable
fun <T> listView(model: ListModel<T>, modifier: Modifier = Modifier) {
  Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(model.viewOptions.itemSpacing)) {
    for (i in 0 until model.items) {
      val item = model.listItem(i)
      val source = remember { MutableInteractionSource() }
      val hovered by source.collectIsHoveredAsState()
      Row(Modifier.fillMaxWidth().hoverable(source).clickable(enabled = model.viewOptions.mouseClickEvents) { model.onItemClick(HandlerScope, item.item) }) {
        item.renderer(NoriaContext, ListItemOpts(isHovered = hovered, index = i))
      }
    }
  }
}

/** A plain list cell: [hoverModifier] when hovered or selected, the cell's colours for [content]. */
@Composable
fun defaultListCell(opts: ListItemOpts, hoverModifier: @Composable () -> Modifier = { Modifier }, content: @Composable RowScope.(ItemCellColors) -> Unit) {
  val colors = itemCellColors(opts)
  Row(
    Modifier.fillMaxWidth().let { if (opts.isHovered || opts.isSelected) it.then(hoverModifier()) else it }.background(colors.background),
    verticalAlignment = Alignment.CenterVertically,
  ) { content(colors) }
}
