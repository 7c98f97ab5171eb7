/*
 * Resolves a list item's cell colours by delegating to popupItemCellColors inside the Noria
 * context.
 */
package fleet.ai.frontend.api.internal

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.popupItemCellColors

import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

private object PopupItemColors {
  @androidx.compose.runtime.Composable
  operator fun invoke(context: NoriaContext, item: ListItemOpts): ItemCellColors {
    with(context) {
      // This cast throws ClassCastException if the list passes options that are not ItemOpts.
      val item = item as ItemOpts
      return popupItemCellColors(item)
    }
  }
}
