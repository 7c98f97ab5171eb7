// Stand-in for the host platform's utilities (fleet.util): small helpers.
package fleet.util

import java.util.EnumSet
import java.util.concurrent.atomic.AtomicLong

/** The platform's random source. */
val Random: kotlin.random.Random get() = kotlin.random.Random.Default

inline fun <reified E : Enum<E>> enumSetOf(vararg elements: E): EnumSet<E> =
  EnumSet.noneOf(E::class.java).apply { addAll(elements) }

private val counter = AtomicLong()

/** A process-wide increasing number. */
fun nextLongValue(): Long = counter.incrementAndGet()

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun AtomicLong.incrementAndGet(): Long = this.addAndGet(1)
