/*
 * Gutter row content: a box as wide as LineAreaWidth holding the centred assistant icon, then a
 * spacer as wide as FoldingsGutterWidth plus gutterPadding.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.frontend.ui.editor.gutterPadding
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.ui.withModifier
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.FoldingsGutterWidth
import noria.ui.components.editor.LineAreaWidth

internal class RowGutterContent(val meta: BoundedOpenMap<EditorData, Any?>) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(row: RowScope) {
    // A missing or null LineAreaWidth entry counts as 0.dp, so the icon box takes no width.
    withModifier(Modifier.width((meta[LineAreaWidth] as Dp? ?: 0.dp))) {
        CenteredBoxContent(this)
      }

    // For example, a 12.dp folding width with 4.dp gutterPadding gives a 16.dp spacer, while a
    // missing width leaves only gutterPadding.
    Spacer(Modifier.width((meta[FoldingsGutterWidth] as Dp? ?: 0.dp) + gutterPadding))
  }
}
