/*
 * Turns markdown into a styled AnnotatedString. The text is parsed with the GFM flavour, then the
 * tree is walked depth first. A style for emphasis, code or a level 1–3 header is pushed around
 * each such node's subtree, and the text of each leaf is appended. Marker tokens such as backticks
 * and fences are dropped. A render hook passed by the caller sees each node first and can take it
 * over.
 */
package fleet.ai.frontend.markdown

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import fleet.compose.theme.components.ThemedAnnotatedStringBuilder
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import noria.NoriaContext
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.parser.MarkdownParser

/**
 * The text of [markdown] with its emphasis, code and headers styled. [render] sees each node
 * first; when it returns true, it has appended the node itself.
 */
@Composable
fun markdownToAnnotatedString(markdown: String, render: ThemedAnnotatedStringBuilder.(ASTNode) -> Boolean): AnnotatedString =
  buildThemedAnnotatedString { builder ->
    val root = MarkdownParser(GFMFlavourDescriptor()).buildMarkdownTreeFromString(markdown)
    builder.appendNode(root, markdown, render)
  }

private fun ThemedAnnotatedStringBuilder.appendNode(node: ASTNode, markdown: String, render: ThemedAnnotatedStringBuilder.(ASTNode) -> Boolean) {
  // When render handles a node, its children are not visited and no style is pushed for it.
  if (render(node)) return
  val style = when (node.type) {
    MarkdownElementTypes.STRONG -> SpanStyle(fontWeight = FontWeight.Bold)
    MarkdownElementTypes.EMPH -> SpanStyle(fontStyle = FontStyle.Italic)
    MarkdownElementTypes.CODE_SPAN, MarkdownElementTypes.CODE_FENCE, MarkdownElementTypes.CODE_BLOCK -> SpanStyle(fontFamily = FontFamily.Monospace)
    // Only levels 1 to 3 are bold; a "####" header is appended as plain text.
    MarkdownElementTypes.ATX_1, MarkdownElementTypes.ATX_2, MarkdownElementTypes.ATX_3 -> SpanStyle(fontWeight = FontWeight.Bold)
    else -> null
  }
  // The push here is paired with the pop below, so the style covers exactly this subtree; bold
  // inside italic stacks both styles.
  style?.let { builder.pushStyle(it) }
  when {
    // Markers append nothing, so `x` shows as x; MarkdownTokenTypes.EMPH is the marker token, not
    // the EMPH element styled above.
    node.type in markers -> {}
    // A leaf appends its source text, which includes whitespace and line-end tokens.
    node.children.isEmpty() -> builder.append(node.getTextInNode(markdown).toString())
    else -> node.children.forEach { appendNode(it, markdown, render) }
  }
  style?.let { builder.pop() }
}

private val markers = setOf(MarkdownTokenTypes.EMPH, MarkdownTokenTypes.BACKTICK, MarkdownTokenTypes.ATX_HEADER, MarkdownTokenTypes.CODE_FENCE_START, MarkdownTokenTypes.CODE_FENCE_END, MarkdownTokenTypes.FENCE_LANG)

/**
 * The parts of an inline link `[text](destination "title")`, or null for any other node.
 */
fun ASTNode.isInlineLink(markdown: String): InlineLinkInfo? {
  if (type != MarkdownElementTypes.INLINE_LINK) return null
  // Brackets are trimmed from both ends of the link text; the result is null if the text or the
  // destination is missing.
  val text = children.firstOrNull { it.type == MarkdownElementTypes.LINK_TEXT }?.getTextInNode(markdown)?.trim('[', ']') ?: return null
  val destination = children.firstOrNull { it.type == MarkdownElementTypes.LINK_DESTINATION }?.getTextInNode(markdown) ?: return null
  // The title is optional; its quotes are trimmed, so "\"Home\"" becomes Home.
  val title = children.firstOrNull { it.type == MarkdownElementTypes.LINK_TITLE }?.getTextInNode(markdown)?.trim('"', '\'')
  return InlineLinkInfo(text.toString(), destination.toString(), title?.toString())
}

@Composable
fun NoriaContext.simpleMarkdown(markdown: String) {
  // The hook always returns false, so every node gets the default handling.
  UiText(markdownToAnnotatedString(markdown) { false })
}
