/*
 * Declares a terminal text overlay entity that also carries an optional drag-and-drop handler.
 */
package fleet.ai.frontend.terminal

import fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity
import fleet.util.openmap.BoundedOpenMap

import kotlin.Unit

import noria.ui.components.DnDRoot
import noria.ui.events.HandlerScope

/**
 * has offset and grabFocus from TerminalTextOverlayEntity
 */
interface AIInputOverlayEntity : TerminalTextOverlayEntity {
  /**
   * Null means no handler is set. When set, the handler runs with a HandlerScope receiver and gets
   * the drag-and-drop context map keyed by DnDRoot.
   */
  var dndHandler: (HandlerScope.(dndContext: BoundedOpenMap<DnDRoot, Any>) -> Unit)?
}
