/*
 * Turns a raw TBA token reply into a typed result: either a Success holding a TbaToken or one of
 * several Failure kinds, each carrying a message. parse is the entry point. It rejects blank
 * input, then decodes the JSON and branches on its type field into either the success-parsing
 * helper or the error-parsing helper. Anything it cannot classify becomes a MalformedResponse.
 */
package fleet.ai.frontend.auth.enterprise

import io.ktor.http.HttpHeaders
import java.time.Instant

/**
 * Result of a TBA token request, built from low-level decoded JSON.
 */
internal sealed interface TbaTokenResult {

  /** Successfully retrieved the token from TBA. */
  data class Success(
    val token: TbaToken,
  ) : TbaTokenResult

  /**
   * Because this interface is sealed, a when over Failure can cover every kind listed below
   * without an else branch.
   */
  sealed interface Failure : TbaTokenResult {

    /**
     * Every failure kind carries this text, and several of them copy it straight from TBA's reply.
     */
    val message: String

    /** Deadline exceeded while waiting for a response from TBA. */
    data class Timeout(override val message: String) : Failure

    /** TBA reported a connection error. */
    data class NetworkError(override val message: String) : Failure

    /** User needs to log in. */
    data class LoginRequired(override val message: String) : Failure

    /** Response from TBA failed validation. */
    data class ValidationError(override val message: String) : Failure

    /** Got unparsable response from TBA. */
    data class MalformedResponse(
      override val message: String,
      val cause: Throwable? = null,
    ) : Failure

    /** Some other unknown error. */
    data class GenericError(
      override val message: String,
      val cause: Throwable? = null,
    ) : Failure
  }

  companion object {

    /**
     * Attempts to parse TBA token response to [Success] or [Failure].
     */
    fun parse(rawResponse: String): TbaTokenResult {
      // Blank input is rejected before decoding, so it is reported as a GenericError rather than a
      // MalformedResponse.
      if (rawResponse.isBlank()) {
        return Failure.GenericError("Got empty response from TBA").alsoWarnLog(logger)
      }

      // A decode failure returns early from parse, and the thrown error is kept as the cause.
      val response = runCatching { json.decodeFromString<TbaTokenResponse>(rawResponse) }
        .getOrElse { error: Throwable ->
          return Failure.MalformedResponse(message = "Cannot parse response from TBA: ${error.message}", cause = error)
                   .alsoWarnLog(logger, error)
        }

      // Only the literal type values "success" and "error" are accepted; any other value,
      // including a differently cased one, yields MalformedResponse with the raw reply in its
      // message.
      return when (response.type) {
        "success" -> parseSuccessResponse(response).also { logger.debug("Got TBA token: ${it}") }
        "error" -> parseErrorResponse(response).alsoWarnLog(logger)
        else -> Failure.MalformedResponse(message = "Malformed response from TBA: '${rawResponse}'")
                  .alsoWarnLog(logger)
      }
    }

    /** @see TbaAuthErrorType failure kinds declared by TBA. */
    private fun parseErrorResponse(tbaTokenResponse: TbaTokenResponse): Failure {

      // An absent error kind is treated as a validation problem rather than as an unknown error.
      if ((tbaTokenResponse.error ?: null) == null) {
        return Failure.ValidationError("No error kind specified in TBA response: $tbaTokenResponse")
      }
      return when (tbaTokenResponse.error) {

        TbaAuthErrorType.OTHER_ERROR -> {

          // This specific OTHER_ERROR text is promoted to LoginRequired, so callers can react to
          // it as they would to a LOGIN_REQUIRED reply.
          if (tbaTokenResponse.message?.contains("Failed to resolve Enterprise Account") == true) {
            Failure.LoginRequired(tbaTokenResponse.message!!)
          }
          else {
            // A missing message becomes an empty string, so every Failure still has a non-null
            // message.
            Failure.GenericError(tbaTokenResponse.message ?: "")
          }

        }

        TbaAuthErrorType.LOGIN_REQUIRED -> {
          Failure.LoginRequired(tbaTokenResponse.message ?: "")
        }

        TbaAuthErrorType.CONNECTION_ERROR -> {
          Failure.NetworkError(tbaTokenResponse.message ?: "")
        }

        else -> {
          // Error kinds not listed in TbaAuthErrorType fall through to here, and both the kind and
          // the message are kept for diagnosis.
          Failure.GenericError("Unrecognised error from TBA: [${tbaTokenResponse.error}] ${tbaTokenResponse.message}")
        }

      }
    }

    private fun parseSuccessResponse(response: TbaTokenResponse): TbaTokenResult {
      // The checks run in this order and stop at the first problem, so the reply reports only one
      // missing or invalid field.
      if (response.expiresAt == null) {
        return Failure.ValidationError("Token reply from TBA has no 'expires_at' field: $response")
          .alsoWarnLog(logger)
      }
      if (response.accessToken == null) {
        return Failure.ValidationError("Token reply from TBA has no 'accessToken' field: $response")
          .alsoWarnLog(logger)
      }
      // A null header map passes both header checks; a map with any blank key or value is rejected
      // as a whole.
      if (response.additionalHeaders?.keys?.any { it.isBlank() } ?: false) {
        return Failure.ValidationError("Empty additional header name is forbidden in: $response")
          .alsoWarnLog(logger)
      }
      if (response.additionalHeaders?.values?.any { it.isBlank() } ?: false) {
        return Failure.ValidationError("Empty additional header value is forbidden in: $response")
          .alsoWarnLog(logger)
      }
      // Because of the null checks above, accessToken and expiresAt can be used directly here. For
      // example, expires_at = 90 becomes an Instant 90 seconds after the epoch.
      return Success(
        TbaToken(
          accessToken = response.accessToken,
          authSchema = "Bearer",
          expiresAt = response.expiresAt
            .let { unixSeconds -> Instant.ofEpochSecond(unixSeconds) },
          additionalHeaders = (response.additionalHeaders
            // Skip the "Authorization" header, the token is sent with the "Bearer" schema.
            ?.filterKeys { headerName -> headerName != HttpHeaders.Authorization }
            ?: emptyMap())
          ,
        )
      )
    }

    /** Error kinds reported by TBA. */
    private object TbaAuthErrorType {

      /** @see Failure.NetworkError */
      const val CONNECTION_ERROR = "CONNECTION_ERROR"

      /** @see Failure.LoginRequired */
      const val LOGIN_REQUIRED = "LOGIN_REQUIRED"

      /** @see Failure.GenericError */
      const val OTHER_ERROR = "OTHER_ERROR"

    }
  }
}
