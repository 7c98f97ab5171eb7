/*
 * Queues an asynchronous change on the plugin scope that accepts consent.
 */
package fleet.ai.frontend.auth

import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

internal fun HandlerScope.AgreeClickHandler(pluginScope: PluginScope) {
    pluginScope.changeAsync {
        AgreeConsentUpdate()
    }
}
