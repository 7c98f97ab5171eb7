/*
 * Handler that opens a fixed purchase URL through the action context's window manager.
 */
package fleet.ai.frontend.auth

import fleet.frontend.actions.windowManager
import noria.ui.events.HandlerScope
import noria.windowManagement.extensions.openUrl

private val BuyAiLinkHandler: HandlerScope.() -> Unit = {
    actionContext.windowManager.openUrl("https://www.vendor.example/shop/buy?item=P:N:AIP")
}
