/*
 * Composable content that draws an enabled toolbar button labelled Stop Generating, tied to the
 * stop action's identifier and using the stop icon.
 */
package fleet.ai.frontend.terminal

import androidx.compose.runtime.Composable
import fleet.compose.theme.components.ToolbarActionButton
import fleet.frontend.icons.IconKeys
import noria.NoriaContext
import noria.model.Action

internal class StopButtonContent(private val stopAction: Action) : @Composable (NoriaContext) -> Unit {
    @Composable
    override fun invoke(context: NoriaContext) {
        // Opens a runtime scope that exitScope below closes, so the button sits between the two
        // calls.
        noria.impl.Runtime.enterScope(context, 273)
        ToolbarActionButton(
            "Stop Generating",
            stopAction.identifier,
            IconKeys.stop,
            true
        )
        noria.impl.Runtime.exitScope(context)

    }
}
