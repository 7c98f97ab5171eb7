/*
 * Shows a large AI-styled button with no waiting state that runs doOutOfVolumeAction on click, and
 * leaves its width to the caller.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button
import noria.NoriaContext

@Composable
internal fun NoriaContext.OutOfVolumeButton() {
    val s = aiLargeButtonStyle()
    Button(
        text = "Get JetBrains AI Pro…",
        style = s,
        onClick = {
            doOutOfVolumeAction()
        },
    )
}
