/*
 * Supports simulated HTTP errors and turns caught HTTP errors into user-facing messages. Two local
 * settings, TestErrorPlace and TestErrorKind, choose where and what to simulate. throwException
 * maps a kind to its library thrower, and getCode finds the status by throwing and catching.
 * toUserVisibleMessage maps an HTTPStatusException to an HTTPExceptionMessages value.
 */
package fleet.ai.frontend

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.cloud.exceptions.closedRequest
import ai.grazie.model.cloud.exceptions.contentTooLarge
import ai.grazie.model.cloud.exceptions.forbidden
import ai.grazie.model.cloud.exceptions.internalServerError
import ai.grazie.model.cloud.exceptions.lengthRequired
import ai.grazie.model.cloud.exceptions.notFound
import ai.grazie.model.cloud.exceptions.preconditionFailed
import ai.grazie.model.cloud.exceptions.requestTimeout
import ai.grazie.model.cloud.exceptions.tooManyRequests
import ai.grazie.model.cloud.exceptions.unauthorized
import ai.grazie.model.cloud.exceptions.unavailableForLegalReasons
import ai.grazie.model.cloud.exceptions.unprocessableContent

import fleet.api.Os
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation

/**
 * Defaults to NONE, is stored locally, supports contexts, and applies on Linux, Windows and macOS.
 */
val TestErrorPlace: SettingsKey<ErrorPlace> = SettingsKey<ErrorPlace>(
  key = "grazie.test.error.place",
  defaultValue = ErrorPlace.NONE,
  supportContexts = true,
  location = SettingsLocation.LOCAL,
  operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos),
)

/**
 * Defaults to internalServerError when no kind is set.
 */
val TestErrorKind: SettingsKey<ErrorKind> = SettingsKey<ErrorKind>(
  key = "grazie.test.error.kind",
  defaultValue = ErrorKind.internalServerError,
  supportContexts = true,
  location = SettingsLocation.LOCAL,
  operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos),
)

/**
 * The Nothing return type compiles only because every branch calls a thrower typed Nothing. A new
 * ErrorKind entry without a branch would leave the end reachable and fail to compile.
 */
fun ErrorKind.throwException(): Nothing {
  when (this) {
    ErrorKind.badRequest -> badRequest()
    ErrorKind.closedRequest -> closedRequest()
    ErrorKind.contentTooLarge -> contentTooLarge()
    ErrorKind.forbidden -> forbidden()
    ErrorKind.internalServerError -> internalServerError()
    ErrorKind.lengthRequired -> lengthRequired()
    ErrorKind.notFound -> notFound()
    ErrorKind.preconditionFailed -> preconditionFailed()
    ErrorKind.requestTimeout -> requestTimeout()
    ErrorKind.tooManyRequests -> tooManyRequests()
    ErrorKind.unauthorized -> unauthorized()
    ErrorKind.unavailableForLegalReasons -> unavailableForLegalReasons()
    ErrorKind.unprocessableContent -> unprocessableContent()
  }
}

// The HTTP status is taken from the exception that throwException raises for this kind
fun ErrorKind.getCode(): Int {
  // The try body never completes normally, so the result always comes from the catch block.
  return try {
    throwException()
  }
  catch (t: Throwable) {
    if (t is HTTPStatusException) {
      return t.status
    }
    else {
      // Any throwable other than HTTPStatusException is replaced by this IllegalStateException,
      // and the original is not attached as a cause.
      throw IllegalStateException("no exception was thrown???")
    }
  }
}

private const val JBPolicyString = "[Example AI Acceptable Use Policy](https://legal.example/docs/terms/ai/acceptable-use/)"

/**
 * Four exception subtypes get dedicated messages. Every other status falls back to InternalError
 * with the status code and the description, and a null description becomes an empty string.
 */
fun HTTPStatusException.toUserVisibleMessage(): HTTPExceptionMessages {
  return when (this) {
    is HTTPStatusException.AccessProhibited -> HTTPExceptionMessages.AccessProhibited
    is HTTPStatusException.TooManyRequests -> HTTPExceptionMessages.TooManyRequests
    is HTTPStatusException.UnavailableForLegalReasons -> HTTPExceptionMessages.UnavailableForLegalReasons
    is HTTPStatusException.UnprocessableContent -> HTTPExceptionMessages.UnprocessableContent
    else -> HTTPExceptionMessages.InternalError(status, description ?: "")
  }
}
