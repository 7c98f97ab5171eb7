/*
 * Renders the text chunks of an AI chat message, either as trimmed plain text or as markdown
 * turned into an annotated string with clickable links. Both kinds sit in a box tied to the
 * caller's focus requester, so a click anywhere in it requests focus. In markdown, inline links
 * whose destination starts with the documentation prefix are drawn in superscript, and other
 * inline links keep the default link style. Each link stores its destination as the annotation
 * tag. On click, that tag is logged with the session, source and a documentation flag, then opened
 * through the window manager.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.LinkAnnotation

import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.ai.frontend.markdown.isInlineLink
import fleet.ai.frontend.markdown.markdownToAnnotatedString
import fleet.common.log
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.NoriaParagraphStyle.Companion.multiline
import fleet.frontend.actions.windowManager
import fleet.util.UID

import noria.NoriaContext
import noria.ui.core.boundary
import noria.windowManagement.extensions.openUrl

/**
 * Destination prefix that marks a link as documentation; it is checked both when styling links and
 * when logging clicks.
 */
private const val DOCUMENTATION_LINK_PREFIX = "https://www.jetbrains.com/help/fleet"

@Composable
fun NoriaContext.renderTextChunk(chunk: ChatMessageChunk.Text, session: UID, chatSource: AiChatSource, focus: FocusRequester) {
  boundary {
    Box(
      modifier = Modifier.focusRequester(focus).clickable {
        focus.requestFocus()
      },
    ) {
      when (chunk) {
        is ChatMessageChunk.Text.Plain -> {
          renderPlainTextChunk(chunk)
        }
        is ChatMessageChunk.Text.Markdown -> {
          renderMarkdownTextChunk(chunk, session, chatSource)
        }
      }
    }
  }
}

@Composable
private fun NoriaContext.renderPlainTextChunk(chunk: ChatMessageChunk.Text.Plain) {
  UiText(
    chunk.content.trim(),
    paragraphStyle = multiline,
    modifier = Modifier.focusable()
  )
}

@Composable
private fun NoriaContext.renderMarkdownTextChunk(chunk: ChatMessageChunk.Text.Markdown, session: UID, chatSource: AiChatSource) {
  // The same trimmed string is given to both the converter and isInlineLink, so both read
  // identical text.
  val content = chunk.content.trim()
  val theme = LocalTheme.current
  val annotated =
    markdownToAnnotatedString(content) { node ->
        // Documentation links are rendered in superscript
        val linkInfo = node.isInlineLink(content)?.takeIf { it.linkDest.startsWith(DOCUMENTATION_LINK_PREFIX) }
        if (linkInfo != null) {
          // Superscript comes from setting the sups font feature to 1 on the default text style;
          // with a null listener, the click is handled by onLinkAnnotationClick below, which reads
          // the tag.
          link(
            linkInfo.linkText,
            spanSpec = theme.textSpec(TextStyleKeys.default)
              .copy(
                fontFeatures = mapOf(FontFeatureTag.sups to 1)
              ),
            linkAnnotation = LinkAnnotation.Clickable(linkInfo.linkDest, linkInteractionListener = null)
          )
          return@markdownToAnnotatedString true
        }
        // Documentation links never reach this point because the first branch returned; any other
        // inline link is emitted here with default styling, and the final false leaves non-link
        // nodes to the converter.
        val fallbackLinkInfo = node.isInlineLink(content)
        if (fallbackLinkInfo != null) {
          link(
            fallbackLinkInfo.linkText,
            linkAnnotation = LinkAnnotation.Clickable(fallbackLinkInfo.linkDest, linkInteractionListener = null)
          )
          return@markdownToAnnotatedString true
        }
        return@markdownToAnnotatedString false
      }

  // Non-Clickable annotations are ignored; the documentation flag is recomputed from the tag, so a
  // tag starting with the prefix is logged as true and is still opened like any other URL.
  UiText(
    annotated,
    paragraphStyle = multiline,
    onLinkAnnotationClick = { linkAnnotation ->
      if (linkAnnotation !is LinkAnnotation.Clickable) return@UiText

      val isDocumentationLink = linkAnnotation.tag.startsWith(DOCUMENTATION_LINK_PREFIX)
      AiReports.navigateToLink.log(session.id, chatSource, isDocumentationLink)
      actionContext.windowManager.openUrl(linkAnnotation.tag)
    },
    modifier = Modifier.focusable(),
  )
}
