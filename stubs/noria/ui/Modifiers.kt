// Stand-in for the host's modifier scoping (noria.ui): content drawn inside a box that carries the modifier.
package noria.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import noria.NoriaContext

/** Draws [content] with [modifier] applied around it. */
@Composable
fun withModifier(modifier: Modifier, content: @Composable NoriaContext.() -> Unit) {
  Box(modifier, propagateMinConstraints = true) { NoriaContext.content() }
}

@Composable
@JvmName("withModifierOn")
fun NoriaContext.withModifier(modifier: Modifier, content: @Composable NoriaContext.() -> Unit) = noria.ui.withModifier(modifier, content)
