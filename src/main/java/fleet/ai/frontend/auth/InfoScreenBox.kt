/*
 * Wraps the info-screen icon in a fixed 48 dp square box.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext

/**
 * Center alignment places the 40 dp icon from InfoScreenIconContent with a 4 dp margin on each
 * side.
 */
private val InfoScreenBox: @Composable NoriaContext.() -> Unit = {
    Box(
        Modifier.size(48.dp),
        contentAlignment = Alignment.Center,
        content = InfoScreenIconContent
    )
}
