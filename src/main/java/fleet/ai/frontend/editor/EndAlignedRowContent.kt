/*
 * Composable row that fills the available height and packs the gutter content from
 * RowGutterContent against its end edge, passing the editor metadata map through unchanged.
 */
package fleet.ai.frontend.editor

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier

import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.ui.components.editor.EditorData

/**
 * meta holds the editor layout entries, such as LineAreaWidth and FoldingsGutterWidth, that
 * RowGutterContent reads to size its pieces.
 */
internal class EndAlignedRowContent(private val meta: BoundedOpenMap<EditorData, Any?>) : @Composable (NoriaContext) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext) {
    // Fills the full height; children are packed toward the end.
    Row(
      Modifier.fillMaxHeight(),
      horizontalArrangement = Arrangement.End
    ) { RowGutterContent(meta)(this) }
  }
}
