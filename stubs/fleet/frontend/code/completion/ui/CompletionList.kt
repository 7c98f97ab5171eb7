// Stand-in for the host platform's completion list (fleet.frontend.code.completion.ui): how far its items are indented.
package fleet.frontend.code.completion.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.NoriaContext

fun completionListIndent(context: NoriaContext): Dp = 24.dp
