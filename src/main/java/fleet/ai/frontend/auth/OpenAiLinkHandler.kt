/*
 * Handler that opens a fixed AI information page through the window manager; its query string
 * carries UTM tracking parameters.
 */
package fleet.ai.frontend.auth

import fleet.frontend.actions.windowManager
import noria.ui.events.HandlerScope
import noria.windowManagement.extensions.openUrl

private val OpenAiLinkHandler: HandlerScope.() -> Unit = {
    val windowManager = actionContext.windowManager
    windowManager.openUrl("https://www.vendor.example/ai/?utm_campaign=UI&utm_medium=link&utm_source=product")
}
