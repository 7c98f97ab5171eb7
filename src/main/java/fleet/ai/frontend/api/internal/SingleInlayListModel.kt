/*
 * Handles a list confirmation only when exactly one inlay is given: it confirms that inlay, then
 * requests closing.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.AiInputInlay

import noria.model.Propagate
import noria.ui.events.HandlerScope

internal class SingleInlayListModel(private val onConfirm: (HandlerScope, AiInputInlay) -> Unit, private val onCloseRequested: () -> Boolean) : (HandlerScope, List<AiInputInlay>) -> Propagate {
  override operator fun invoke(scope: HandlerScope, items: List<AiInputInlay>): Propagate {
    val inlay = items.singleOrNull()
    if (inlay != null) {
      onConfirm(scope, inlay)
      onCloseRequested()
    }
    // STOP is returned even for an empty or multi-item list, so confirmation never propagates
    // further. The close result is ignored.
    return Propagate.STOP
  }
}
