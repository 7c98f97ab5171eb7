// Stand-in for the host platform's UI locals (fleet.frontend): the plug-in scope local under its other name.
package fleet.frontend

import androidx.compose.runtime.ProvidableCompositionLocal
import fleet.kernel.plugins.PluginScope

val LocalPluginScope: ProvidableCompositionLocal<PluginScope> get() = localPluginScope
