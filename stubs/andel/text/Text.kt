// Stand-in for the host platform's text model (andel.text): an immutable text with offsets counted in chars.
package andel.text

import andel.operation.Operation

class Text(private val chars: String) {
  fun charSequence(): CharSequence = chars
  fun charSequence(from: Long, to: Long): CharSequence = chars.subSequence(from.toInt(), to.toInt())
  fun substring(startIndex: Long, endIndex: Long): String = chars.substring(startIndex.toInt(), endIndex.toInt())
  fun charsCount(): Long = chars.length.toLong()
  val charCount: Int get() = chars.length
  fun lines(): TextLines = TextLines(chars)
  val length: Int get() = chars.length

  /** The text with [range] replaced by [replacement]. */
  fun replace(range: TextRange, replacement: CharSequence): Text =
    Text(chars.replaceRange(range.start.toInt(), range.end.toInt(), replacement))

  /** The line holding [offset] (a line's end is before its line break). */
  fun lineAtCharOffset(offset: Long): TextLine {
    val o = offset.toInt().coerceIn(0, chars.length)
    val from = chars.lastIndexOf('\n', o - 1) + 1
    val to = chars.indexOf('\n', o).let { if (it < 0) chars.length else it }
    return TextLine(chars.substring(0, from).count { it == '\n' }, from.toLong(), to.toLong(), chars)
  }

  fun replaceOperation(from: Long, to: Long, s: String): Operation = Operation(from, substring(from, to), s)
  fun deleteOperation(from: Long, to: Long): Operation = replaceOperation(from, to, "")
  fun insertOperation(offset: Long, s: String): Operation = Operation(offset, "", s)

  override fun toString(): String = chars
  override fun equals(other: Any?): Boolean = other is Text && other.chars == chars
  override fun hashCode(): Int = chars.hashCode()

  companion object {
    fun fromString(s: String): Text = Text(s)
    fun makeText(s: String): Text = Text(s)
  }
}

fun Text.isNotEmpty(): Boolean = charsCount() > 0

data class TextRange(val start: Long, val end: Long) {
  constructor(start: Int, end: Int) : this(start.toLong(), end.toLong())

  @get:JvmName("isEmptyRange")
  val isEmpty: Boolean get() = start == end
  fun isEmpty(): Boolean = start == end
  val length: Long get() = end - start
  operator fun contains(offset: Long): Boolean = offset in start..end
}

/** A line of a text: its number and its offsets, without the line break. */
class TextLine(val lineNumber: Int, val fromChar: Long, val toChar: Long, private val chars: CharSequence) {
  fun asCharSequence(): CharSequence = chars.subSequence(fromChar.toInt(), toChar.toInt())
}
