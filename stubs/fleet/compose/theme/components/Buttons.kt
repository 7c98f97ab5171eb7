// Stand-in for the host's buttons (fleet.compose.theme.components): clickable boxes with their label, in colours per state.
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.animation.core.animateFloat
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fleet.compose.theme.components.modifiers.tooltip
import noria.ui.events.HandlerScope

data class ButtonColors(
  val backgroundDefault: Color,
  val backgroundHovered: Color,
  val backgroundPressed: Color,
  val backgroundDisabled: Color = Color(0xFFF0F0F0),
  val textDefault: Color,
  val textHovered: Color = textDefault,
  val textPressed: Color = textDefault,
  val textDisabled: Color = Color(0xFF9E9E9E),
  val iconDefault: Color = textDefault,
  val iconHovered: Color = iconDefault,
  val iconPressed: Color = iconDefault,
  val iconDisabled: Color = Color(0xFFB0B0B0),
  val border: Color = Color.Transparent,
)

data class ButtonDecorations(
  val height: Dp = 28.dp,
  val width: Dp = Dp.Unspecified,
  val radius: Dp = 4.dp,
  val horizontalPadding: Dp = 10.dp,
  val iconPalette: Map<String, Color> = emptyMap(),
) {
  val shape: Shape get() = RoundedCornerShape(radius)
}

data class ButtonStyle(val colors: ButtonColors, val decorations: ButtonDecorations = ButtonDecorations())

enum class IconSide { Left, Right }

private val plainColors = ButtonColors(
  backgroundDefault = Color(0xFFEDEDED), backgroundHovered = Color(0xFFE0E0E0), backgroundPressed = Color(0xFFD0D0D0),
  textDefault = Color(0xFF1F1F1F), border = Color(0xFFC8C8C8),
)

@Composable
fun buttonStyle(): ButtonStyle = ButtonStyle(plainColors)

@Composable
fun largeButtonStyle(): ButtonStyle = ButtonStyle(plainColors, ButtonDecorations(height = 32.dp, horizontalPadding = 14.dp))

@Composable
fun largePrimaryButtonStyle(): ButtonStyle = ButtonStyle(
  plainColors.copy(backgroundDefault = Color(0xFF3574F0), backgroundHovered = Color(0xFF2B63D6), backgroundPressed = Color(0xFF2452B5),
    textDefault = Color.White, textHovered = Color.White, textPressed = Color.White, iconDefault = Color.White, iconHovered = Color.White,
    iconPressed = Color.White, border = Color.Transparent),
  ButtonDecorations(height = 32.dp, horizontalPadding = 14.dp),
)

@Composable
fun largeAcceptButtonStyle(): ButtonStyle = largePrimaryButtonStyle().let {
  it.copy(colors = it.colors.copy(backgroundDefault = Color(0xFF2E8B57), backgroundHovered = Color(0xFF267A4B), backgroundPressed = Color(0xFF1F6A40)))
}

@Composable
fun ghostButtonStyle(): ButtonStyle = ButtonStyle(
  plainColors.copy(backgroundDefault = Color.Transparent, backgroundDisabled = Color.Transparent, border = Color.Transparent),
  ButtonDecorations(height = 24.dp, horizontalPadding = 4.dp),
)

@Composable
fun tinyGhostButtonStyle(): ButtonStyle = ghostButtonStyle().let { it.copy(decorations = it.decorations.copy(height = 18.dp, horizontalPadding = 2.dp)) }

/**
 * A clickable box with its label: an icon (a placeholder shape) and/or a text; a button with neither shows "Button".
 * While [waitingForAction] it shows "…" after its text and does not react.
 */
@Composable
fun Button(
  text: String? = null,
  modifier: Modifier = Modifier,
  style: ButtonStyle = buttonStyle(),
  icon: IconKey? = null,
  iconSide: IconSide = IconSide.Left,
  enabled: Boolean = true,
  isEnabled: Boolean = true,
  waitingForAction: Boolean = false,
  tooltip: String? = null,
  label: String? = null,
  iconKey: IconKey? = null,
  disabledReason: String? = null,
  onClick: HandlerScope.() -> Unit = {},
) {
  val active = enabled && isEnabled && !waitingForAction
  @Suppress("NAME_SHADOWING") val icon = icon ?: iconKey
  @Suppress("NAME_SHADOWING") val tooltip = if (!active && disabledReason != null) disabledReason else tooltip
  val source = remember { MutableInteractionSource() }
  val hovered by source.collectIsHoveredAsState()
  val pressed by source.collectIsPressedAsState()
  val c = style.colors
  val background = when {
    !active -> c.backgroundDisabled
    pressed -> c.backgroundPressed
    hovered -> c.backgroundHovered
    else -> c.backgroundDefault
  }
  val textColor = when {
    !active -> c.textDisabled
    pressed -> c.textPressed
    hovered -> c.textHovered
    else -> c.textDefault
  }
  val iconColor = when {
    !active -> c.iconDisabled
    pressed -> c.iconPressed
    hovered -> c.iconHovered
    else -> c.iconDefault
  }
  val d = style.decorations
  val shownText = (text ?: label)?.let { if (waitingForAction) "$it…" else it } ?: if (icon == null) "Button" else null
  Row(
    modifier
      .let { if (tooltip != null) it.tooltip(tooltip) else it }
      .height(d.height)
      .let { if (d.width != Dp.Unspecified) it.defaultMinSize(minWidth = d.width) else it }
      .background(background, d.shape)
      .border(1.dp, if (active) c.border else c.border.copy(alpha = 0.4f), d.shape)
      .hoverable(source, active)
      .clickable(source, null, enabled = active) { HandlerScope.onClick() }
      .padding(horizontal = d.horizontalPadding),
    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    val palette = mapOf("icon" to iconColor) + d.iconPalette
    if (icon != null && iconSide == IconSide.Left) Icon(icon, params = palette)
    if (shownText != null) BasicText(shownText, style = TextStyle(color = textColor, fontSize = 13.sp), maxLines = 1)
    if (icon != null && iconSide == IconSide.Right) Icon(icon, params = palette)
  }
}

/** A button with only an icon and no fill until hovered. */
@Composable
fun GhostButton(
  iconKey: IconKey? = null,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  text: String? = null,
  style: ButtonStyle = ghostButtonStyle(),
  onAction: HandlerScope.() -> Unit = {},
) = Button(text = text, modifier = modifier, style = style, icon = iconKey, enabled = enabled, onClick = onAction)

/** A round icon button, faded by [alpha]. */
@Composable
fun RoundGhostButton(icon: IconKey, alpha: Float, size: Dp, style: ButtonStyle, onClick: HandlerScope.() -> Unit) {
  Button(
    modifier = Modifier.alpha(alpha).size(size),
    style = style.copy(decorations = style.decorations.copy(height = size, radius = size / 2, horizontalPadding = 0.dp)),
    icon = icon,
    onClick = onClick,
  )
}

/** A toolbar button performing the action registered for [trigger]. */
@Composable
fun ToolbarActionButton(text: String, trigger: noria.model.Trigger, icon: IconKey? = null, enabled: Boolean = true) {
  Button(text = text, icon = icon, style = ghostButtonStyle(), enabled = enabled, onClick = { actionContext.performAction(trigger) })
}

/** Turns a spinning placeholder: [content] gets the angle. */
@Composable
fun Spinner(modifier: Modifier = Modifier, content: @Composable (Float) -> Unit) {
  val transition = androidx.compose.animation.core.rememberInfiniteTransition()
  val angle by transition.animateFloat(
    0f, 360f,
    androidx.compose.animation.core.infiniteRepeatable(androidx.compose.animation.core.tween(1000, easing = androidx.compose.animation.core.LinearEasing)),
  )
  androidx.compose.foundation.layout.Box(modifier) { content(angle) }
}

val DpSize.Companion.icon: DpSize get() = DpSize(16.dp, 16.dp)

internal val roundShape = CircleShape
