/*
 * Queues an asynchronous change on the plugin scope that clears consent.
 */
package fleet.ai.frontend.auth

import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

internal fun HandlerScope.BackClickHandler(pluginScope: PluginScope) {
    pluginScope.changeAsync {
        BackConsentUpdate()
    }
}
