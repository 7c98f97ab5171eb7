/*
 * Holds either a value in Ok or an error in Error; unwrap throws on Error.
 */
package fleet.ai.frontend.api

/**
 * Either a value or an error, both typed.
 */
sealed class Result<out T, out E> {
  data class Ok<out T>(val value: T) : Result<T, Nothing>()

  data class Error<out E>(val error: E) : Result<Nothing, E>()

  val valueOrNull: T? get() = (this as? Ok)?.value

  /**
   * Without this name, the getter's JVM signature would clash with isError().
   */
  @get:JvmName("isErrorValue")
  val isError: Boolean get() = this is Error

  fun valueOrNull(): T? = valueOrNull

  fun isError(): Boolean = isError

  fun errorOrNull(): E? = (this as? Error)?.error

  fun unwrap(): T = when (this) {
    is Ok -> value
    is Error -> throw IllegalStateException("Result is an error: $error")
  }
}
