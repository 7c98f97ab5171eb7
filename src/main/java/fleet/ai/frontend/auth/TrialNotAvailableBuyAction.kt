/*
 * Click handler for the buy button: it takes the window manager from the action context and opens
 * the purchase page URL through it.
 */
package fleet.ai.frontend.auth

import fleet.frontend.actions.windowManager

import noria.ui.events.HandlerScope
import noria.windowManagement.extensions.openUrl

internal object TrialNotAvailableBuyAction : (HandlerScope) -> Unit {
  override fun invoke(button: HandlerScope) {
    val windowManager = button.actionContext.windowManager
    windowManager.openUrl("https://shop.vendor.example/shop/buy?item=P:N:AIP")
  }
}
