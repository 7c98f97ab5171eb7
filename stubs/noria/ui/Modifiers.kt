// Stand-in for the host's modifier scoping (noria.ui): the modifier applies to the content, laid out as its caller lays it.
package noria.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import noria.NoriaContext

/**
 * Draws [content] with [modifier] applied to it: each child gets the constraints the modifier leaves, and several
 * children stack one under another as in the column around them.
 */
@Composable
fun withModifier(modifier: Modifier, content: @Composable NoriaContext.() -> Unit) {
  Layout({ NoriaContext.content() }, modifier) { children, constraints ->
    val placeables = children.map { it.measure(constraints) }
    layout(constraints.constrainWidth(placeables.maxOfOrNull { it.width } ?: 0), constraints.constrainHeight(placeables.sumOf { it.height })) {
      placeables.fold(0) { y, placeable -> placeable.place(0, y); y + placeable.height }
    }
  }
}

@Composable
@JvmName("withModifierOn")
fun NoriaContext.withModifier(modifier: Modifier, content: @Composable NoriaContext.() -> Unit) = noria.ui.withModifier(modifier, content)
