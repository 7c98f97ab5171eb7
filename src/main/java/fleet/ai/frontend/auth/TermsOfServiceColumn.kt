/*
 * Stacks the Agree and Back buttons in a column, each 268 dp wide, with an 8 dp gap between them.
 * Both buttons get the same waiting flag and plugin scope, so they show the pending state
 * together.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.kernel.plugins.PluginScope
import noria.ui.withModifier

@Composable
internal fun ColumnScope.TermsOfServiceColumn(waiting: Boolean, pluginScope: PluginScope) {
    withModifier(modifier = Modifier.width(268.dp)) {
        AgreeButton(
            waiting = waiting,
            pluginScope = pluginScope,
        )
    }
    Spacer(modifier = Modifier.height(8.dp))
    // BackButton sets no width of its own, so this wrapper sizes it to match Agree.
    withModifier(modifier = Modifier.width(268.dp)) {
        BackButton(
            waiting = waiting,
            pluginScope = pluginScope,
        )
    }
}
