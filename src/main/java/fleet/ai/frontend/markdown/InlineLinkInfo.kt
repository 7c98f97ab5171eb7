/*
 * Holds an inline Markdown link's text, destination and optional title.
 */
package fleet.ai.frontend.markdown

data class InlineLinkInfo(val linkText: String, val linkDest: String, val linkTitle: String?)
