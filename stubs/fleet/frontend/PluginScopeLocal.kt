// Stand-in for the host's composition locals (fleet.frontend): the plug-in scope the UI runs handlers in.
package fleet.frontend

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import fleet.kernel.plugins.PluginScope

val LocalPluginScope: ProvidableCompositionLocal<PluginScope> = staticCompositionLocalOf { error("No plug-in scope provided to this composition") }
@get:JvmName("getLocalPluginScopeLower")
val localPluginScope: ProvidableCompositionLocal<PluginScope> get() = LocalPluginScope
