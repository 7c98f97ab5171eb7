// Stand-in for the host's AI theme (fleet.compose.theme.ai): AI colours and the AI button and input styles.
package fleet.compose.theme.ai

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.largeButtonStyle
import fleet.compose.theme.theme
import noria.model.ThemeKey
import noria.ui.components.TextInputColors
import noria.ui.components.TextInputStateColors

private fun key(id: String, argb: Long) = ThemeKey("ai.$id", Color(argb))

object AiThemeKeys {
  val aiIconText = key("icon.text", 0xFF6B3FD4)
  @get:JvmName("getAiIconTextUpper") val AiIconText: ThemeKey<Color> get() = aiIconText
  val aiIconBackground = key("icon.background", 0xFF7B4FE4)
  val aiIconBackgroundSecondary = key("icon.background.secondary", 0xFFE9E0FB)
  val aiUserIconText = key("user.icon.text", 0xFF1F6F3F)
  val aiUserIconBackground = key("user.icon.background", 0xFF2E8B57)
  val aiUserIconBackgroundSecondary = key("user.icon.background.secondary", 0xFFDDF1E4)
  val aiAttachmentBackgroundDefault = key("attachment.background", 0xFFEFEAFB)
  val aiButtonBackgroundDefault = key("button.background", 0xFF7B4FE4)
  val aiButtonBackgroundHovered = key("button.background.hovered", 0xFF6A3FD0)
  val aiButtonBackgroundPressed = key("button.background.pressed", 0xFF5530B0)
  val aiButtonTextDefault = key("button.text", 0xFFFFFFFF)
  val aiButtonTextHovered = key("button.text.hovered", 0xFFFFFFFF)
  val aiButtonTextPressed = key("button.text.pressed", 0xFFF0F0F0)
  val aiErrorBorder = key("error.border", 0xFFD32F2F)
  val aiErrorFill = key("error.fill", 0xFFFDECEC)
  val aiWarningBorder = key("warning.border", 0xFFE0A100)
  val aiWarningFill = key("warning.fill", 0xFFFFF6DC)
  val aiInputFieldBackgroundDefault = key("input.background", 0xFFFFFFFF)
  val aiInputFieldSnippetBorder = key("input.snippet.border", 0xFFD0D0D0)
  val aiSnippetBorder = key("snippet.border", 0xFFD0D0D0)
  val aiSnippetEditorBackground = key("snippet.editor.background", 0xFFF8F8F8)
  val aiSnippetHeaderBackground = key("snippet.header.background", 0xFFEDEDED)
}

@Composable
private fun aiColored(base: ButtonStyle): ButtonStyle = base.copy(
  colors = base.colors.copy(
    backgroundDefault = theme[AiThemeKeys.aiButtonBackgroundDefault],
    backgroundHovered = theme[AiThemeKeys.aiButtonBackgroundHovered],
    backgroundPressed = theme[AiThemeKeys.aiButtonBackgroundPressed],
    textDefault = theme[AiThemeKeys.aiButtonTextDefault],
    textHovered = theme[AiThemeKeys.aiButtonTextHovered],
    textPressed = theme[AiThemeKeys.aiButtonTextPressed],
    iconDefault = theme[AiThemeKeys.aiButtonTextDefault],
    iconHovered = theme[AiThemeKeys.aiButtonTextHovered],
    iconPressed = theme[AiThemeKeys.aiButtonTextPressed],
  )
)

@Composable
fun aiButtonStyle(): ButtonStyle = aiColored(buttonStyle())

@Composable
fun aiLargeButtonStyle(): ButtonStyle = aiColored(largeButtonStyle())

@Composable
fun aiLargeSquareButtonStyle(): ButtonStyle = aiLargeButtonStyle().let { it.copy(decorations = it.decorations.copy(width = it.decorations.height)) }

/** A quiet style for suggested follow-ups: AI-coloured text on a light fill. */
@Composable
fun aiRecipeStyle(): ButtonStyle = buttonStyle().let {
  it.copy(colors = it.colors.copy(backgroundDefault = theme[AiThemeKeys.aiIconBackgroundSecondary], textDefault = theme[AiThemeKeys.aiIconText]))
}

@Composable
fun aiLargeRecipeStyle(): ButtonStyle = aiRecipeStyle().let { it.copy(decorations = it.decorations.copy(height = 32.dp)) }

@Composable
fun aiTextInputColors(): TextInputColors = TextInputColors(
  default = TextInputStateColors(background = Color.White, border = Color(0xFFC8C8C8), text = Color(0xFF1F1F1F)),
  focused = TextInputStateColors(background = Color.White, border = theme[AiThemeKeys.aiIconBackground], text = Color(0xFF1F1F1F)),
  disabled = TextInputStateColors(background = Color(0xFFF2F2F2), border = Color(0xFFE0E0E0), text = Color(0xFF9E9E9E)),
)
