// Stand-in for the host platform's text model (andel.text): an immutable text with offsets counted in chars.
package andel.text

class Text(private val chars: String) {
  fun charSequence(): CharSequence = chars
  fun charSequence(from: Long, to: Long): CharSequence = chars.subSequence(from.toInt(), to.toInt())
  fun substring(startIndex: Long, endIndex: Long): String = chars.substring(startIndex.toInt(), endIndex.toInt())
  fun charsCount(): Long = chars.length.toLong()
  val length: Int get() = chars.length

  /** The text with [range] replaced by [replacement]. */
  fun replace(range: TextRange, replacement: CharSequence): Text =
    Text(chars.replaceRange(range.start.toInt(), range.end.toInt(), replacement))

  override fun toString(): String = chars
  override fun equals(other: Any?): Boolean = other is Text && other.chars == chars
  override fun hashCode(): Int = chars.hashCode()

  companion object {
    fun fromString(s: String): Text = Text(s)
  }
}

fun Text.isNotEmpty(): Boolean = charsCount() > 0

data class TextRange(val start: Long, val end: Long) {
  constructor(start: Int, end: Int) : this(start.toLong(), end.toLong())

  @get:JvmName("isEmptyRange")
  val isEmpty: Boolean get() = start == end
  fun isEmpty(): Boolean = start == end
  val length: Long get() = end - start
}
