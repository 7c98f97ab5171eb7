// Stand-in for the host platform's terminal overlays (fleet.frontend.run.impl.terminal.view): entities drawn over a terminal's output, at an offset of its text, and its toolbar buttons.
package fleet.frontend.run.impl.terminal.view

import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.run.api.output.EntityWithOutput
import noria.NoriaContext
import noria.model.Action

interface TerminalOverlayEntity : LegacyEntity {
  @CascadeDeleteBy
  var outputHolder: EntityWithOutput
}

interface TerminalTextOverlayEntity : TerminalOverlayEntity {
  var offset: Long
  var grabFocus: Boolean
}

/** A button on the terminal's toolbar that performs [action]. */
interface TerminalToolbarButtonEntity : TerminalOverlayEntity {
  var action: Action
  var content: @Composable (NoriaContext) -> Unit
}
