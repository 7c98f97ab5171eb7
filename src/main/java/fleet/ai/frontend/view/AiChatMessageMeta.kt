/*
 * Renders the status extras of AI chat messages in Compose: a spinning progress icon with
 * secondary-colored text, and boxed error or warning notices. renderError and renderWarning differ
 * only in the fill and border theme keys and the icon they pass to the shared private
 * renderMessage. renderMessage draws a filled, bordered row whose markdown text puts the title in
 * bold ahead of the description. It adds a log-in button for the access-prohibited message, and in
 * internal mode it also shows the raw content with a copy link. renderInfoBlock wraps a caller's
 * composable block in a padded row and column.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.HTTPExceptionMessages
import fleet.ai.frontend.markdown.simpleMarkdown
import fleet.authentication.AuthenticationActionId
import fleet.common.isInternalMode
import fleet.compose.foundation.text.selection.NoriaSelectionContainer
import fleet.compose.theme.theme
import fleet.compose.theme.surface
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.ai.aiButtonStyle
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.clipboard.putToClipboard
import fleet.frontend.icons.IconKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.ui.components.actionButton
import fleet.kernel.saga

import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.withModifier
import noria.ui.components.ScrollBarVisibility
import noria.ui.components.scroll
import noria.ui.core.ScrollDirection
import noria.ui.loop.LocalWindowManager
import noria.ui.text.Link

@Composable
fun NoriaContext.renderProgressText(progressMessage: String, modifier: Modifier = Modifier) {
  // Sets the default pointer icon on the whole row, so hovering over it shows the default cursor.
  Row(
    modifier = modifier.pointerHoverIcon(PointerIcon.Default),
  ) {
    // Spinner passes in the current rotation, which turns the progress icon; the icon uses the
    // same textSecondary color as the message.
    Spinner(content = { rotation ->
      Icon(
        IconKeys.progress,
        colors = mapOf("icon" to theme[ThemeKeys.textSecondary]),
        rotation = rotation,
      )
    })
    Spacer(Modifier.width(4.dp))
    NoriaSelectionContainer {
      UiText(progressMessage, color = theme[ThemeKeys.textSecondary])
    }
  }
}

@Composable
fun NoriaContext.renderError(error: ChatMessageMeta.Error, useSmallGap: Boolean) {
  renderMessage(
    title = error.title,
    description = error.description,
    content = error.originalContent,
    fillKey = AiThemeKeys.aiErrorFill,
    borderKey = AiThemeKeys.aiErrorBorder,
    icon = IconKeys.error,
    useSmallGap = useSmallGap,
  )
}

@Composable
fun NoriaContext.renderWarning(warning: ChatMessageMeta.Warning, useSmallGap: Boolean) {
  renderMessage(
    title = warning.title,
    description = warning.description,
    content = warning.originalContent,
    fillKey = AiThemeKeys.aiWarningFill,
    borderKey = AiThemeKeys.aiWarningBorder,
    icon = IconKeys.warning,
    useSmallGap = useSmallGap,
  )
}

@Composable
private fun NoriaContext.renderMessage(
  title: String,
  description: String,
  content: String?,
  fillKey: ThemeKey<Color>,
  borderKey: ThemeKey<Color>,
  icon: ThemeKey<String>,
  useSmallGap: Boolean,
) {
  // The top padding is applied before surface, so it is a gap outside the border: 8 dp when
  // useSmallGap is set, otherwise 12 dp. The later padding sits inside the border: 16 dp
  // horizontally and 8 dp vertically.
  Row(
    Modifier.padding(top = if (useSmallGap) 8.dp else 12.dp)
      .surface(theme[fillKey], Thickness.regular, theme[borderKey], RoundedCornerShape(4.dp))
      .padding(16.dp, 8.dp, 16.dp, 8.dp)
  ) {
    Icon(icon, DpSize(16.dp, 16.dp))
    Spacer(Modifier.width(4.dp))
    Column {
      // Title and description are joined into one markdown string, so title "Error" and
      // description "Timeout" render as "**Error** Timeout". Any markdown characters in either
      // value are also interpreted.
      simpleMarkdown("**${title}** ${description}")
      // Exact string comparison, so only a description identical to the access-prohibited text
      // shows the log-in button.
      if (description == HTTPExceptionMessages.AccessProhibited.description) {
        Spacer(Modifier.height(16.dp))
        actionButton(
          AuthenticationActionId.JBALogIn,
          text = "Log In",
          tip = "Press to Log In to JetBrains AI",
          style = aiButtonStyle(),
        )
      }
      // Internal builds show the raw error content with a copy link
      if (isInternalMode() && content != null) {
        // Both locals are read during composition and captured by the click lambda, which runs
        // later, outside composition.
        val pluginScope = getCurrent(LocalPluginScope)
        val windowManager = getCurrent(LocalWindowManager)
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.Bottom) {
          // On click, a saga is launched in the plugin scope that puts the raw content on the
          // clipboard through the window manager.
          Link(
            text = "Copy error details",
            onClick = { pluginScope.saga { windowManager.putToClipboard(content) } },
          )
        }
        Spacer(Modifier.height(4.dp))
        // Caps the details box at 160 dp tall; longer content scrolls vertically with a scrollbar
        // that is always shown.
        withModifier(Modifier.heightIn(max = 160.dp)) {
          scroll(ScrollDirection.VERTICAL, scrollBarVisibility = ScrollBarVisibility.ALWAYS_VISIBLE) {
            Column {
              NoriaSelectionContainer {
                UiText(content, paragraphStyle = NoriaParagraphStyle.Multiline)
              }
            }
          }
        }
      }
    }
  }
}

@Composable
private fun NoriaContext.renderInfoBlock(block: @Composable NoriaContext.() -> Unit) {
  // Adds 12 dp on the end and 16 dp below the block; the block itself is laid out in a column.
  Row(modifier = Modifier.padding(end = 12.dp, bottom = 16.dp)) {
    Column {
      block()
    }
  }
}
