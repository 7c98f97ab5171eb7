// Stand-in for the host's scroll targets (fleet.compose.theme.components): a spot that scrollTo can bring into view.
package fleet.compose.theme.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.ui.core.ScrollTargetHandle
import noria.ui.core.scrollTargetHandle

@Composable
fun ScrollTarget(content: @Composable NoriaContext.(ScrollTargetHandle) -> Unit) {
  val handle = remember { scrollTargetHandle() }
  Box(Modifier.bringIntoViewRequester(handle.requester)) { NoriaContext.content(handle) }
}
