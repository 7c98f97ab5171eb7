// Stand-in for the host's tree views (noria.ui.components.tree): nested rows that expand and select on click.
package noria.ui.components.tree

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.events.HandlerScope

data class TreeViewOptions(val showRoot: Boolean = true, val compensateExpanderSpace: Boolean = false, val multiSelect: Boolean = false)

/** The state of a tree row as drawn. */
class TreeItemOpts(isSelected: Boolean, isHovered: Boolean, val expanded: Boolean, val expandable: Boolean, val depth: Int) : ItemOpts(isSelected, isHovered)

class TreeItem<T>(
  val key: Any?,
  val item: T,
  val expandable: Boolean = false,
  val selectable: Boolean = true,
  val visible: Boolean = true,
  val childrenFactory: () -> List<TreeItem<T>> = { emptyList() },
  val render: @Composable NoriaContext.(TreePath, TreeItemOpts) -> Unit,
)

class TreeModel<T>(val root: TreeItem<T>, val options: TreeViewOptions, val onSelectionChange: HandlerScope.(List<TreeItem<T>>) -> Unit)

fun <T> treeModel(root: TreeItem<T>, options: TreeViewOptions = TreeViewOptions(), onSelectionChange: HandlerScope.(List<TreeItem<T>>) -> Unit = {}): TreeModel<T> =
  TreeModel(root, options, onSelectionChange)

@Composable
fun <T> treeView(model: TreeModel<T>, modifier: Modifier = Modifier) {
  val expanded = remember { mutableStateOf(setOf<Any?>()) }
  val selected = remember { mutableStateOf<TreeItem<T>?>(null) }
  Column(modifier.verticalScroll(rememberScrollState())) {
    @Composable
    fun row(item: TreeItem<T>, path: TreePath, depth: Int) {
      val isOpen = item.key in expanded.value || (!item.visible)
      if (item.visible || model.options.showRoot) {
        val source = remember(item.key) { MutableInteractionSource() }
        val hovered by source.collectIsHoveredAsState()
        Row(
          Modifier.fillMaxWidth().hoverable(source).clickable {
            if (item.expandable) expanded.value = if (isOpen) expanded.value - item.key else expanded.value + item.key
            if (item.selectable) {
              selected.value = item
              model.onSelectionChange(HandlerScope, listOf(item))
            }
          }.padding(start = (12 * depth).dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          item.render(NoriaContext, path, TreeItemOpts(selected.value?.key == item.key, hovered, isOpen, item.expandable, depth))
        }
      }
      if (isOpen) item.childrenFactory().forEach { child -> row(child, path + child.key, if (item.visible) depth + 1 else depth) }
    }
    row(model.root, TreePath(listOf(model.root.key)), 0)
  }
}

@Composable
fun defaultTreeItemDecorationModifier(): Modifier = Modifier.padding(vertical = 2.dp)

/** A tree row: an expander mark for [expandable] rows, then [content] in the row's colours. */
@Composable
fun TreeItemDecoration(
  path: TreePath,
  opts: TreeItemOpts,
  colors: @Composable (ItemOpts) -> ItemCellColors,
  expandable: Boolean,
  modifier: Modifier = Modifier,
  content: @Composable RowScope.(TreePath, TreeItemOpts, ItemCellColors) -> Unit,
) {
  val c = colors(opts)
  Row(modifier.fillMaxWidth().background(c.background), verticalAlignment = Alignment.CenterVertically) {
    if (expandable) BasicText(if (opts.expanded) "▾ " else "▸ ", style = TextStyle(color = c.secondaryText, fontSize = 12.sp))
    else Spacer(Modifier.width(12.dp))
    content(path, opts, c)
  }
}
