// Stand-in for the host platform's text (andel.text): texts made from strings, as the chat's code makes them.
package andel.text

val TextRange.isNotEmpty: Boolean get() = start != end

/** The lines of a text: line numbers of offsets and the offsets where lines start and end (before their line break). */
class TextLines(private val text: CharSequence) {
  private val starts: List<Long> = listOf(0L) + text.indices.filter { text[it] == '\n' }.map { it + 1L }

  fun offsetToLineNumber(offset: Long): Int = starts.indexOfLast { it <= offset }.coerceAtLeast(0)

  fun lineStartOffset(line: Int): Long = starts[line]

  fun lineEndOffset(line: Int): Long = if (line + 1 < starts.size) starts[line + 1] - 1 else text.length.toLong()
}
