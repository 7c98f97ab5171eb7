// Stand-in for the host's text input model (noria.model.components): the text of an input and its caret.
package noria.model.components

import noria.ui.components.TextInputMode

data class TextInputData(
  val content: String = "",
  val caretOffset: Long = content.length.toLong(),
  val mode: TextInputMode = TextInputMode.SingleLine,
  val softWrap: Boolean = false,
) {
  fun withContent(text: String): TextInputData = copy(content = text, caretOffset = text.length.toLong())
}

/** How far a scroll moves to reach its target. */
enum class ScrollKind { Exact, Minimal }

/** The path of a tree's item: the keys from the root down. */
data class TreePath(val keys: List<Any?>) {
  val last: Any? get() = keys.lastOrNull()
  operator fun plus(key: Any?) = TreePath(keys + key)
}
