// Stand-in for the host platform's interval trees (andel.intervals): a set of text ranges each carrying a value.
package andel.intervals

data class Interval<out T>(val id: Long, val start: Long, val end: Long, val inclusiveStart: Boolean, val inclusiveEnd: Boolean, val value: T)

class Intervals<T>(val intervals: List<Interval<T>>, private val dropCollapsed: Boolean = false) {
  fun fromIntervals(list: List<Interval<T>>): Intervals<T> = Intervals(list.filter { !dropCollapsed || it.start < it.end }, dropCollapsed)

  fun addIntervals(added: List<Interval<T>>): Intervals<T> = fromIntervals((intervals + added).sortedBy { it.start })

  fun asIterable(): Iterable<Interval<T>> = intervals

  companion object {
    /** An empty set that drops ranges that become empty. */
    fun <T> droppingCollapsed(): Intervals<T> = Intervals(emptyList(), true)

    fun <T> fromSingle(from: Long, to: Long, id: Long, value: T, inclusiveStart: Boolean, inclusiveEnd: Boolean): Intervals<T> =
      Intervals(listOf(Interval(id, from, to, inclusiveStart, inclusiveEnd, value)))
  }
}
