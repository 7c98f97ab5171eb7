// Stand-in for the host platform's UI locals (fleet.frontend): the scope of the plug-in whose view is drawn.
package fleet.frontend

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.kernel.plugins.PluginScope

val localPluginScope: ProvidableCompositionLocal<PluginScope> = staticCompositionLocalOf { error("No plug-in scope provided") }
