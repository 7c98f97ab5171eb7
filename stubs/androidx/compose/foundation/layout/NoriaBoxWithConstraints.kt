// Stand-in for the host's Compose extras (androidx.compose.foundation.layout): BoxWithConstraints called on a NoriaContext, handing on to the served one.
package androidx.compose.foundation.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import noria.NoriaContext

@Composable
fun NoriaContext.BoxWithConstraints(propagateMinConstraints: Boolean = false, content: @Composable BoxWithConstraintsScope.() -> Unit): Unit =
  BoxWithConstraints(modifier = Modifier, propagateMinConstraints = propagateMinConstraints, content = content)
