package fleet.ai.frontend

import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope

/**
 * The class the host loads: it registers everything the plug-in contributes.
 */
class AiAssistantPlugin : Plugin {
  override fun ContributionScope.load(pluginScope: PluginScope) {
  }
}
