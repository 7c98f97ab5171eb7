// Stand-in for the host platform's interlines (andel.lines): a block shown between an editor's lines, its place and its height in lines.
package andel.lines

interface Interline {
  enum class Binding { AboveLine, BelowLine }
  enum class Placement { Inline, Overlay }
}

/** A height of [ratio] hundredths of a line. */
data class LineBasedHeight(val ratio: Long)
