// Stand-in for the host's shadows (fleet.compose.theme.ui): a plain drawn shadow.
package fleet.compose.theme.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

fun Modifier.largeShadow(shape: Shape): Modifier = shadow(8.dp, shape)
