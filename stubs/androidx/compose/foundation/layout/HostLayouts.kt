// Stand-in for the host Compose's extra layout forms (androidx.compose.foundation.layout): each hands on to the served Box, Column or Row.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds

/** Box with its content aligned by [alignment]. */
@Composable
fun Box(modifier: Modifier = Modifier, alignment: Alignment, propagateMinConstraints: Boolean = false, content: @Composable BoxScope.() -> Unit) =
  Box(modifier, contentAlignment = alignment, propagateMinConstraints = propagateMinConstraints, content = content)

/** Column whose children get its minimum width; the served Column has no such flag, so it is a Box that holds the Column. */
@Composable
fun Column(
  modifier: Modifier = Modifier,
  verticalArrangement: Arrangement.Vertical = Arrangement.Top,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  propagateMinConstraints: Boolean,
  content: @Composable ColumnScope.() -> Unit,
) = Box(modifier, propagateMinConstraints = propagateMinConstraints) {
  Column(verticalArrangement = verticalArrangement, horizontalAlignment = horizontalAlignment, content = content)
}

/** Row whose content is clipped to its bounds. */
@Composable
fun Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  clip: Boolean,
  content: @Composable RowScope.() -> Unit,
) = Row(if (clip) modifier.clipToBounds() else modifier, horizontalArrangement, verticalAlignment, content)

/** Row that may be dropped with its state; here a plain Row. */
@Composable
fun Row(
  modifier: Modifier = Modifier,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  destroyable: Boolean,
  content: @Composable RowScope.() -> Unit,
) = Row(modifier, Arrangement.Start, verticalAlignment, content)
