package fleet.ai.frontend.auth

import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button
import noria.NoriaContext

/**
 * Large AI-styled button whose only behaviour is calling doOutOfVolumeAction on click.
 */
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
