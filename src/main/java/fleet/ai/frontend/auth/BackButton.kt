package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import fleet.compose.theme.ai.aiRecipeStyle
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.largeButtonStyle
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

/**
 * No width is set here; the caller fixes it.
 */
@Composable
internal fun NoriaContext.BackButton(waiting: Boolean, pluginScope: PluginScope) {
    val aiStyle = aiRecipeStyle()
    val defaultStyle = largeButtonStyle()
    // Recipe look with the decorations of a large button
    val finalStyle = aiStyle.copy(decorations = defaultStyle.decorations)
    Button(
        text = "Back",
        waitingForAction = waiting,
        style = finalStyle,
        onClick = {
            BackClickHandler(pluginScope)
        },
    )
}
