/*
 * Singleton key that identifies the AI chat's overlay host.
 */
package fleet.ai.frontend.view

import noria.ui.core.OverlayHostKey

object AiChatOverlayHostKey : OverlayHostKey
