// Stand-in for the host platform's plug-in loading (fleet.kernel.plugins): creates a plug-in class and calls its load function.
package fleet.kernel.plugins

import kotlinx.coroutines.CoroutineScope

/** What a plug-in contributes to the host while it loads. */
open class ContributionScope

/** The scope the plug-in's work lives in: cancelled when the plug-in unloads. */
class PluginScope(coroutineScope: CoroutineScope) : CoroutineScope by coroutineScope

/** The class the host creates and loads. */
interface Plugin {
  fun ContributionScope.load(pluginScope: PluginScope)
}

class LoadedPlugin(val plugin: Plugin, val contributions: ContributionScope, val pluginScope: PluginScope)

/** Creates the plug-in class [className] and calls its load function in [scope]. */
fun loadPlugin(className: String, scope: CoroutineScope): LoadedPlugin {
  val plugin = Class.forName(className).getDeclaredConstructor().newInstance() as Plugin
  val contributions = ContributionScope()
  val pluginScope = PluginScope(scope)
  with(plugin) { contributions.load(pluginScope) }
  return LoadedPlugin(plugin, contributions, pluginScope)
}
