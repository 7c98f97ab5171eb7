// Stand-in for the host platform's editor layout constants (fleet.frontend.ui.editor): the padding after the gutter.
package fleet.frontend.ui.editor

import androidx.compose.ui.unit.dp

val gutterPadding = 4.dp
