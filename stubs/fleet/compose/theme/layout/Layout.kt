// Stand-in for the host's layout helpers (fleet.compose.theme.layout): dialog frames and resizable boxes.
package fleet.compose.theme.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import fleet.compose.theme.Edge
import noria.model.ThemeKey
import noria.NoriaContext
import noria.StateCell

/** The frame of a dialog at the top of a window: [color] fill and [borderColor] border (theme keys, at their plain values). */
fun Modifier.topDialog(
  shape: Shape = RoundedCornerShape(6.dp),
  color: ThemeKey<Color>? = null,
  contentColor: ThemeKey<Color>? = null,
  borderColor: ThemeKey<Color>? = null,
  thickness: Dp = 1.dp,
): Modifier = padding(8.dp).border(thickness, borderColor?.default ?: Color(0xFFB0B0B0), shape).background(color?.default ?: Color.White, shape)

/** A size the user chose by dragging; an unset height follows the content. */
data class ProposedSize(val width: Dp, val height: Dp? = null)

/** Shows [content] at the size in [resizeState]; dragging changes it along [edges]. */
@Composable
fun Resizable(resizeState: StateCell<ProposedSize>, edges: Set<Edge> = setOf(Edge.End, Edge.Bottom), content: @Composable NoriaContext.() -> Unit) {
  val size = resizeState.value
  val density = LocalDensity.current
  val m = Modifier.width(size.width).let { m -> size.height?.let { m.then(Modifier.size(size.width, it)) } ?: m }
    .pointerInput(edges) {
      detectDragGestures { _, drag ->
        resizeState.update { s ->
          val dx = with(density) { drag.x.toDp() }
          val dy = with(density) { drag.y.toDp() }
          s.copy(
            width = if (Edge.End in edges) (s.width + dx).coerceAtLeast(40.dp) else s.width,
            height = if (Edge.Bottom in edges && s.height != null) (s.height + dy).coerceAtLeast(20.dp) else s.height,
          )
        }
      }
    }
  Box(m, propagateMinConstraints = true) { NoriaContext.content() }
}
