/*
 * Gives OutOfVolumeButton a fixed 268 dp width, the same width TermsOfServiceColumn gives each of
 * its buttons.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.ui.withModifier

@Composable
internal fun NoriaContext.OutOfVolumeWidth() {
    withModifier(modifier = Modifier.width(268.dp)) {
        OutOfVolumeButton()
    }
}
