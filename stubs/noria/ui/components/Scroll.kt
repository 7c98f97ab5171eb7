// Stand-in for the host's scroll views (noria.ui.components): Compose scrolls whose position is kept in a state cell.
package noria.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.StateCell
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState

enum class ScrollBarVisibility { ALWAYS_VISIBLE, ON_HOVER, NEVER }



private val inverted = java.util.Collections.synchronizedMap(java.util.WeakHashMap<StateCell<ScrollState>, Boolean>())

/** Marks [scrollState] as the cell of a scroll that starts at its end; positions count from the end. */
fun invertedScroll(scrollState: StateCell<ScrollState>): StateCell<ScrollState> = scrollState.also { inverted[it] = true }

/** Scrolls [content] in [direction], keeping the position in [scrollState]. */
@Composable
fun scroll(
  direction: ScrollDirection = ScrollDirection.VERTICAL,
  modifier: Modifier = Modifier,
  scrollState: StateCell<ScrollState>? = null,
  scrollBarVisibility: ScrollBarVisibility = ScrollBarVisibility.ON_HOVER,
  content: @Composable NoriaContext.() -> Unit,
) {
  val reverse = scrollState != null && inverted[scrollState] == true
  val state = rememberScrollState()
  val density = LocalDensity.current
  if (scrollState != null) {
    LaunchedEffect(state, scrollState) {
      snapshotFlow { state.value }.collect { px ->
        val d = with(density) { px.toDp() }
        scrollState.update { it.copy(position = if (direction == ScrollDirection.HORIZONTAL) DpOffset(d, 0.dp) else DpOffset(0.dp, d)) }
      }
    }
  }
  val m = when (direction) {
    ScrollDirection.HORIZONTAL -> modifier.horizontalScroll(state, reverseScrolling = reverse)
    else -> modifier.verticalScroll(state, reverseScrolling = reverse)
  }
  Box(m, propagateMinConstraints = false) { NoriaContext.content() }
}
