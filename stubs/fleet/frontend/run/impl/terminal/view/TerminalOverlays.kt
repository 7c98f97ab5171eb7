// Stand-in for the host platform's terminal overlays (fleet.frontend.run.impl.terminal.view): entities drawn over a terminal's output, at an offset of its text.
package fleet.frontend.run.impl.terminal.view

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.run.api.output.EntityWithOutput

interface TerminalOverlayEntity : LegacyEntity {
  @CascadeDeleteBy
  var outputHolder: EntityWithOutput
}

interface TerminalTextOverlayEntity : TerminalOverlayEntity {
  var offset: Long
  var grabFocus: Boolean
}
