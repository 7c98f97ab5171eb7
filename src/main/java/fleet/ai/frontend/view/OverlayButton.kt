/*
 * Adds an Expand/Collapse toggle to a bottom overlay over chat content and gives a matching height
 * cap, both driven by one durable Boolean per entity. overlayBtn shows the toggle only when
 * preferredHeight is over 400 dp, and clicking it flips the stored flag. overlayBtnModifier reads
 * the same flag to pick the max height. Both must get the same entity to stay in sync.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.Entity

import fleet.compose.theme.theme
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.IconSide
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.db.durableState

import noria.NoriaContext
import noria.StateCell
import noria.ui.components.OverlayButtonPosition
import noria.ui.components.overlayButton

private val collapsedHeight = 400.dp

@Composable
fun NoriaContext.overlayBtn(
  entity: Entity,
  preferredHeight: Dp,
  content: @Composable NoriaContext.() -> Unit,
) {
  val expandedState = expandedState(entity)

  overlayButton(
    OverlayButtonPosition.Bottom,
    AiChatOverlayHostKey,
    {
      // The toggle is only shown when the preferred height exceeds the collapsed limit
      if (collapsedHeight < preferredHeight) {
        val expanded = read(expandedState)
        val label = if (expanded) "Collapse" else "Expand"
        val icon = if (expanded) IconKeys.collapse else IconKeys.expand
        Button(
          label = label,
          icon = icon,
          iconSide = IconSide.Right,
          modifier = Modifier
            .background(theme().get(ThemeKeys.backgroundPrimary), buttonStyle().decorations.shape),
        ) {
          // Flipping the shared cell makes overlayBtnModifier switch its height cap on the next
          // read.
          expandedState.update { !it }
        }
      }
    },
    content,
  )
}

@Composable
fun NoriaContext.overlayBtnModifier(
  entity: Entity,
  preferredHeight: Dp,
): Modifier {
  // For example, a preferredHeight of 600 dp caps at 400 dp when collapsed and 600 dp when
  // expanded. A preferredHeight of 300 dp always caps at 300 dp, with no toggle.
  return if (collapsedHeight < preferredHeight) {
    val expandedState = expandedState(entity)
    val expanded = read(expandedState)
    if (expanded) {
      Modifier.heightIn(max = preferredHeight)
    }
    else {
      Modifier.heightIn(max = collapsedHeight)
    }
  }
  else {
    Modifier.heightIn(max = preferredHeight)
  }
}

/**
 * The key combines the entity's class name and eid, so each entity keeps its own flag. It starts
 * as false, which means collapsed.
 */
@Composable
private fun NoriaContext.expandedState(entity: Entity): StateCell<Boolean> =
  durableState(entity, "ai chat ${entity.javaClass.simpleName} expanded state: ${entity.eid}") { false }
