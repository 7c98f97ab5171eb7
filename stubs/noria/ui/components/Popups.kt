// Stand-in for the host's popups and overlay buttons (noria.ui.components): popups are drawn only while open.
package noria.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.IconKey
import fleet.compose.theme.components.ghostButtonStyle
import noria.NoriaContext
import noria.ui.core.OverlayHostKey

enum class PopupPlace { Top, Bottom, Start, End }
enum class PopupDirection { LeftToRight, RightToLeft }
enum class PopupFocusPolicy { CloseOnUnfocus, KeepOnUnfocus }

data class PopupPosition(
  val place: PopupPlace = PopupPlace.Bottom,
  val dropdownTailOffset: DpOffset = DpOffset(0.dp, 0.dp),
  val direction: PopupDirection = PopupDirection.LeftToRight,
)

/** An icon button that opens [popup] under (or over) itself; the popup closes on a click outside. */
@Composable
fun iconPopupButton(
  icon: IconKey,
  buttonStyle: ButtonStyle = ghostButtonStyle(),
  position: PopupPosition = PopupPosition(),
  popup: @Composable NoriaContext.() -> Unit,
) {
  val open = remember { mutableStateOf(false) }
  Box {
    Button(icon = icon, style = buttonStyle, onClick = { open.value = !open.value })
    if (open.value) {
      val alignment = when (position.place) {
        PopupPlace.Top -> if (position.direction == PopupDirection.LeftToRight) Alignment.TopStart else Alignment.TopEnd
        else -> if (position.direction == PopupDirection.LeftToRight) Alignment.BottomStart else Alignment.BottomEnd
      }
      Popup(alignment = alignment, offset = IntOffset(position.dropdownTailOffset.x.value.toInt(), position.dropdownTailOffset.y.value.toInt()),
        onDismissRequest = { open.value = false }) {
        NoriaContext.popup()
      }
    }
  }
}

enum class OverlayButtonPosition { Top, Bottom }

/** [content] with [button] drawn over it at [position]. */
@Composable
fun overlayButton(
  position: OverlayButtonPosition,
  hostKey: OverlayHostKey,
  button: @Composable NoriaContext.() -> Unit,
  content: @Composable NoriaContext.() -> Unit,
) {
  Box(propagateMinConstraints = false) {
    NoriaContext.content()
    Box(Modifier.align(if (position == OverlayButtonPosition.Top) Alignment.TopCenter else Alignment.BottomCenter)) {
      NoriaContext.button()
    }
  }
}

/** The domain of drag-and-drop data. */
interface DnDRoot
