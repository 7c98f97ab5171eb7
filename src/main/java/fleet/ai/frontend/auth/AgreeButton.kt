/*
 * Shows a large AI-styled Agree button. Clicking it goes through AgreeClickHandler and sets the
 * stored consent to Accepted. While waiting is true, the button shows its pending state.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

@Composable
internal fun NoriaContext.AgreeButton(waiting: Boolean, pluginScope: PluginScope) {
    val style = aiLargeButtonStyle()
    Button(
        text = "Agree",
        waitingForAction = waiting,
        style = style,
        onClick = {
            AgreeClickHandler(pluginScope)
        },
    )
}
