// Stand-in for the host's event handlers (noria.ui.events): what a click or key handler gets.
package noria.ui.events

import noria.ReadScope
import noria.model.ActionContext

/** The receiver of an event handler: reads cells and performs actions with the place's context. */
interface HandlerScope : ReadScope {
  val actionContext: ActionContext

  companion object Default : HandlerScope {
    override val actionContext: ActionContext get() = fleet.compose.foundation.drawnViewContext
  }
}
