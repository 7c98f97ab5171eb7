// Stand-in for the host platform's line layout (andel.lines): where inlays sit among the lines of a text.
package andel.lines

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.Text

/** The offsets of a text where inlays are shown, in order. */
data class LinesCache(val inlayOffsets: List<Long>)

/** The offset an inlay is shown at: the start of its interval. */
val Interval<*>.inlayOffset: Long get() = start

/** The line cache of [text] with inlays at [offsets] (within the text). */
fun updateInlayHints(
  cache: LinesCache,
  text: Text,
  offsets: List<Long>,
  inlays: Intervals<Inlay>,
  interlines: Intervals<Any?>,
  folds: Intervals<Any?>,
): LinesCache = LinesCache(offsets.filter { it in 0..text.charsCount() }.sorted())
