// Stand-in for the host platform's terminal overlays (fleet.frontend.run.impl.terminal.view): entities drawn over a terminal's output, at an offset of its text, and its toolbar buttons, drawn with their actions at hand.
package fleet.frontend.run.impl.terminal.view

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookup
import fleet.common.run.api.output.EntityWithOutput
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionContext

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

/** Draws the toolbar buttons of [outputHolder]'s terminal; pressing one brings its action into the context, as focus does. */
@Composable
fun TerminalToolbar(outputHolder: EntityWithOutput) {
  Row {
    lookup(TerminalToolbarButtonEntity::outputHolder, outputHolder).forEach { button ->
      Box(Modifier.pointerInput(button) {
        awaitEachGesture {
          awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
          ActionContext.focused = ActionContext.focused.withActions(listOf(button.action))
        }
      }) { button.content(NoriaContext) }
    }
  }
}
