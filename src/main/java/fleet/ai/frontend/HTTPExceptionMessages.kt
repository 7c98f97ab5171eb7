/*
 * Closed set of user-facing title and description pairs for AI service failures. The fixed cases
 * are singletons, while InternalError is built for each failure so that it can carry the status
 * and message.
 */
package fleet.ai.frontend

sealed class HTTPExceptionMessages(val title: String, val description: String) {
  data object TooManyRequests : HTTPExceptionMessages(
    "JetBrains AI is overloaded.",
    "Please try again later",
  )

  data object UnavailableForLegalReasons : HTTPExceptionMessages(
    "JetBrains AI is not available in your location.",
    "Please refer to the [JetBrains AI Acceptable Use Policy](https://www.jetbrains.com/legal/docs/terms/jetbrains-ai/acceptable-use/)",
  )

  /**
   * The description is empty, so the title alone carries the message, with the policy link written
   * in Markdown.
   */
  data object UnprocessableContent : HTTPExceptionMessages(
    "The request violates [JetBrains AI Acceptable Use Policy](https://www.jetbrains.com/legal/docs/terms/jetbrains-ai/acceptable-use/)",
    ""
  )

  /**
   * For example, status 500 with message "Timeout" gives the description "Timeout (500). Please
   * report an issue".
   */
  class InternalError(status: Int, message: String) : HTTPExceptionMessages(
    "Internal error.",
    "$message ($status). Please report an issue"
  )

  data object AccessProhibited : HTTPExceptionMessages(
    "Failed to log in to JetBrains AI.",
    "Try to log in again"
  )
}
