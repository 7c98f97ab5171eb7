// Stand-in for the host's UI core (noria.ui.core): boundaries, scroll positions and overlay host keys.
package noria.ui.core

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.model.components.ScrollKind

/** A part redrawn on its own; here simply its content. */
@Composable
fun boundary(content: @Composable NoriaContext.() -> Unit) = NoriaContext.content()

enum class ScrollDirection { VERTICAL, HORIZONTAL, BOTH }

/** Where a scroll stands: for an inverted scroll, [position] is the distance from the end; [contentSize] once measured. */
data class ScrollState(val position: DpOffset = DpOffset(0.dp, 0.dp), val contentSize: androidx.compose.ui.unit.DpSize? = null) {
  companion object {
    fun empty() = ScrollState()
  }
}

/** Names a host for overlays (buttons drawn over content). */
interface OverlayHostKey

/** A place in scrolled content that a scroll can be asked to reach. */
class ScrollTargetHandle internal constructor(val requester: BringIntoViewRequester)

fun scrollTargetHandle(): ScrollTargetHandle = ScrollTargetHandle(BringIntoViewRequester())

/** Scrolls until [target] shows, then calls [onDone]. */
@Composable
fun scrollTo(target: ScrollTargetHandle, density: Density, scrollKind: ScrollKind = ScrollKind.Minimal, onDone: () -> Unit = {}) {
  LaunchedEffect(target) {
    target.requester.bringIntoView()
    onDone()
  }
}

/** Keeps the scrolls of the content from moving the scrolls around it. */
fun Modifier.scrollPropagationBlocker(): Modifier = nestedScroll(object : NestedScrollConnection {
  override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset = available
})
