// Stand-in for the LLM service client's time types (ai.grazie.utils.mpp.time): an instant and a length of time, in milliseconds.
package ai.grazie.utils.mpp.time

import kotlinx.serialization.Serializable

@Serializable
data class Duration(val millis: Long) {
  companion object {
    fun seconds(n: Long): Duration = Duration(n * 1000)
    fun minutes(n: Long): Duration = seconds(n * 60)
    fun hours(n: Long): Duration = minutes(n * 60)
  }
}

@Serializable
data class Timestamp(val millis: Long) : Comparable<Timestamp> {
  infix fun after(other: Timestamp): Boolean = millis > other.millis
  infix fun before(other: Timestamp): Boolean = millis < other.millis
  operator fun plus(duration: Duration): Timestamp = Timestamp(millis + duration.millis)
  override fun compareTo(other: Timestamp): Int = millis.compareTo(other.millis)
  override fun toString(): String = java.time.Instant.ofEpochMilli(millis).toString()

  companion object {
    fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    fun fromEpochSeconds(seconds: Long): Timestamp = Timestamp(seconds * 1000)
  }
}
