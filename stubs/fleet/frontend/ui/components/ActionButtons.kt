// Stand-in for the host's action buttons (fleet.frontend.ui.components): buttons that perform the action registered for a trigger.
package fleet.frontend.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.IconKey
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.ghostButtonStyle
import noria.model.Trigger

/** A ghost button performing the action for its trigger ([trigger], [action] or [onClick]: the host names it three ways). */
@Composable
fun ActionGhostButton(
  trigger: Trigger? = null,
  style: ButtonStyle = ghostButtonStyle(),
  iconKey: IconKey? = null,
  enabled: Boolean = true,
  disabled: List<Boolean> = emptyList(),
  tooltip: String? = null,
  contentDescription: String? = null,
  action: Trigger? = null,
  onClick: Trigger? = null,
  icon: IconKey? = null,
  text: String? = null,
  modifier: Modifier = Modifier,
) {
  val t = trigger ?: action ?: onClick
  Button(
    text = text, modifier = modifier, style = style, icon = iconKey ?: icon, enabled = enabled && disabled.none { it } && t != null,
    tooltip = tooltip ?: contentDescription,
    onClick = { if (t != null) actionContext.performAction(t) },
  )
}

/** A button performing the action for [trigger]; [tip] is its tooltip. */
@Composable
fun actionButton(trigger: Trigger, text: String, tip: String? = null, style: ButtonStyle = buttonStyle(), enabled: Boolean = true, modifier: Modifier = Modifier) {
  Button(text = text, modifier = modifier, style = style, enabled = enabled, tooltip = tip, onClick = { actionContext.performAction(trigger) })
}
