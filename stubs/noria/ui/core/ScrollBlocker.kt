// Stand-in for the host's scroll propagation (noria.ui.core): content whose scrolling does not reach its parents.
package noria.ui.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.ui.withModifier

@Composable
fun scrollPropagationBlocker(content: @Composable NoriaContext.() -> Unit) = withModifier(Modifier.scrollPropagationBlocker(), content)

