// Stand-in for the host's texts (fleet.compose.theme.components): BasicText in the theme's text styles.
package fleet.compose.theme.components

import androidx.compose.ui.unit.TextUnit

import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import fleet.compose.theme.FontRasterizationSettings
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.theme
import noria.model.TextSpec
import noria.model.TextStyleKeys
import noria.model.Theme
import noria.model.ThemeKey

object Thickness {
  val thin: Dp = 0.5.dp
  val regular: Dp = 1.dp
  val thick: Dp = 2.dp
}

/** Where a text too long for its room is cut. */
enum class Trim { End, Middle, Start }

private fun Trim.overflow() = when (this) {
  Trim.End -> TextOverflow.Ellipsis
  Trim.Middle -> TextOverflow.MiddleEllipsis
  Trim.Start -> TextOverflow.StartEllipsis
}

/** A text in the theme's style [textStyle] (or [style]; [spec] when given). */
@Composable
fun UiText(
  text: AnnotatedString,
  color: Color? = null,
  modifier: Modifier = Modifier,
  textStyle: ThemeKey<TextSpec>? = null,
  style: ThemeKey<TextSpec>? = null,
  spec: TextSpec? = null,
  paragraphStyle: NoriaParagraphStyle = NoriaParagraphStyle.singleLine,
  trim: Trim = Trim.End,
  inlineContent: Map<String, InlineTextContent> = emptyMap(),
  onLinkAnnotationClick: ((LinkAnnotation) -> Unit)? = null,
) {
  val t = theme
  val s = spec ?: t[textStyle ?: style ?: TextStyleKeys.default]
  val shown = if (onLinkAnnotationClick == null) text else withLinkListener(text, onLinkAnnotationClick)
  BasicText(
    shown,
    modifier,
    style = s.toTextStyle(color ?: t[ThemeKeys.textPrimary]),
    overflow = if (paragraphStyle.singleLine) trim.overflow() else TextOverflow.Clip,
    softWrap = !paragraphStyle.singleLine,
    maxLines = if (paragraphStyle.singleLine) 1 else Int.MAX_VALUE,
    inlineContent = inlineContent,
  )
}

@Composable
fun UiText(
  text: String,
  color: Color? = null,
  modifier: Modifier = Modifier,
  textStyle: ThemeKey<TextSpec>? = null,
  style: ThemeKey<TextSpec>? = null,
  spec: TextSpec? = null,
  paragraphStyle: NoriaParagraphStyle = NoriaParagraphStyle.singleLine,
  trim: Trim = Trim.End,
) = UiText(AnnotatedString(text), color, modifier, textStyle, style, spec, paragraphStyle, trim)

/** Gives each clickable link of [text] a listener that hands it to [onClick]. */
private fun withLinkListener(text: AnnotatedString, onClick: (LinkAnnotation) -> Unit): AnnotatedString {
  val listener = LinkInteractionListener { onClick(it) }
  val b = AnnotatedString.Builder()
  b.append(AnnotatedString(text.text, text.spanStyles, text.paragraphStyles))
  text.getLinkAnnotations(0, text.length).forEach { range ->
    when (val link = range.item) {
      is LinkAnnotation.Clickable -> b.addLink(LinkAnnotation.Clickable(link.tag, link.styles, listener), range.start, range.end)
      is LinkAnnotation.Url -> b.addLink(LinkAnnotation.Url(link.url, link.styles, listener), range.start, range.end)
    }
  }
  return b.toAnnotatedString()
}

/** A plain text. With [content], the text is what [content] builds. */
@Composable
fun Text(
  text: String = "",
  modifier: Modifier = Modifier,
  color: Color? = null,
  style: ThemeKey<TextSpec>? = null,
  maxLines: Int = Int.MAX_VALUE,
  overflow: TextOverflow = TextOverflow.Ellipsis,
  content: (() -> AnnotatedString)? = null,
) {
  val t = theme
  BasicText(
    content?.invoke() ?: AnnotatedString(text), modifier,
    style = t[style ?: TextStyleKeys.default].toTextStyle(color ?: t[ThemeKeys.textPrimary]),
    maxLines = maxLines, overflow = overflow,
  )
}

/** Appends [text] in the theme's style [style]. */
fun AnnotatedString.Builder.text(
  text: String,
  style: ThemeKey<TextSpec> = TextStyleKeys.default,
  theme: Theme = Theme.Default,
  fontRasterizationSettings: FontRasterizationSettings? = null,
  color: Color = Color.Unspecified,
) {
  val spec = theme[style]
  pushStyle(SpanStyle(color = color, fontSize = spec.fontSize, fontWeight = spec.fontWeight, fontFamily = spec.fontFamily, letterSpacing = spec.letterSpacing))
  append(text)
  pop()
}

/** Builds an annotated string from themed parts. */
class ThemedAnnotatedStringBuilder(val theme: Theme) {
  val builder = AnnotatedString.Builder()

  fun text(text: String, textStyle: ThemeKey<TextSpec> = TextStyleKeys.default, color: Color = Color.Unspecified) =
    builder.text(text, textStyle, theme, color = color)

  fun link(text: String, spanSpec: TextSpec? = null, linkAnnotation: LinkAnnotation) {
    builder.pushLink(linkAnnotation)
    builder.pushStyle(SpanStyle(color = theme[ThemeKeys.linkText], fontSize = spanSpec?.fontSize ?: TextUnit.Unspecified))
    builder.append(text)
    builder.pop()
    builder.pop()
  }

  fun link(text: String, color: Color, link: LinkAnnotation) {
    builder.pushLink(link)
    builder.pushStyle(SpanStyle(color = color))
    builder.append(text)
    builder.pop()
    builder.pop()
  }

  fun toAnnotatedString(): AnnotatedString = builder.toAnnotatedString()
}

@Composable
fun buildThemedAnnotatedString(f: (ThemedAnnotatedStringBuilder) -> Unit): AnnotatedString =
  ThemedAnnotatedStringBuilder(theme).also(f).toAnnotatedString()

/** An inline element of a text: a 1em square holding [content], under [tag]. */
fun inlineContentElement(tag: String, content: @Composable () -> Unit): Pair<String, InlineTextContent> =
  tag to InlineTextContent(Placeholder(1.2.em, 1.em, PlaceholderVerticalAlign.Center)) { content() }

fun AnnotatedString.Builder.appendInline(tag: String) = appendInlineContent(tag)

/** Finds the parts of a text that match what the user typed. */
fun interface TextMatcher {
  fun matchedRanges(text: String): List<IntRange>
}

/** [text] in [baseSpanStyle], its matched parts in the matching colours. */
@Composable
fun buildStringWithMatcher(
  text: String,
  matcher: TextMatcher?,
  baseSpanStyle: ThemeKey<TextSpec> = TextStyleKeys.default,
  baseForeground: Color = Color.Unspecified,
  matchingForeground: Color = Color.Unspecified,
  matchingBackground: Color = Color.Unspecified,
): AnnotatedString {
  val spec = theme[baseSpanStyle]
  return buildAnnotatedString {
    pushStyle(SpanStyle(color = baseForeground, fontSize = spec.fontSize, fontWeight = spec.fontWeight, fontFamily = spec.fontFamily))
    append(text)
    pop()
    matcher?.matchedRanges(text)?.forEach { r ->
      addStyle(SpanStyle(color = matchingForeground, background = matchingBackground), r.first, r.last + 1)
    }
  }
}
