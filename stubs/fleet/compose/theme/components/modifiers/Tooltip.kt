// Stand-in for the host's tooltips (fleet.compose.theme.components.modifiers): the tip is the element's description.
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import noria.model.Trigger

fun Modifier.tooltip(text: String, trigger: Trigger? = null): Modifier = semantics { contentDescription = text }
