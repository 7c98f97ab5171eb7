// Stand-in for the LLM service client's HTTP errors (ai.grazie): an exception per status the service can answer with, and a helper that throws each.
package ai.grazie.model.cloud.exceptions

sealed class HTTPStatusException(val status: Int, val description: String?) : Exception("HTTP $status${description?.let { ": $it" } ?: ""}") {
  class BadRequest(description: String? = null) : HTTPStatusException(400, description)
  class Unauthorized(description: String? = null) : HTTPStatusException(401, description)
  class Forbidden(description: String? = null) : HTTPStatusException(403, description)
  class AccessProhibited(description: String? = null) : HTTPStatusException(403, description)
  class NotFound(description: String? = null) : HTTPStatusException(404, description)
  class RequestTimeout(description: String? = null) : HTTPStatusException(408, description)
  class LengthRequired(description: String? = null) : HTTPStatusException(411, description)
  class PreconditionFailed(description: String? = null) : HTTPStatusException(412, description)
  class ContentTooLarge(description: String? = null) : HTTPStatusException(413, description)
  class UnprocessableContent(description: String? = null) : HTTPStatusException(422, description)
  class TooManyRequests(description: String? = null) : HTTPStatusException(429, description)
  class UnavailableForLegalReasons(description: String? = null) : HTTPStatusException(451, description)
  class ClosedRequest(description: String? = null) : HTTPStatusException(499, description)
  class InternalServerError(description: String? = null) : HTTPStatusException(500, description)
}

fun badRequest(description: String? = null): Nothing = throw HTTPStatusException.BadRequest(description)
fun unauthorized(description: String? = null): Nothing = throw HTTPStatusException.Unauthorized(description)
fun forbidden(description: String? = null): Nothing = throw HTTPStatusException.Forbidden(description)
fun notFound(description: String? = null): Nothing = throw HTTPStatusException.NotFound(description)
fun requestTimeout(description: String? = null): Nothing = throw HTTPStatusException.RequestTimeout(description)
fun lengthRequired(description: String? = null): Nothing = throw HTTPStatusException.LengthRequired(description)
fun preconditionFailed(description: String? = null): Nothing = throw HTTPStatusException.PreconditionFailed(description)
fun contentTooLarge(description: String? = null): Nothing = throw HTTPStatusException.ContentTooLarge(description)
fun unprocessableContent(description: String? = null): Nothing = throw HTTPStatusException.UnprocessableContent(description)
fun tooManyRequests(description: String? = null): Nothing = throw HTTPStatusException.TooManyRequests(description)
fun unavailableForLegalReasons(description: String? = null): Nothing = throw HTTPStatusException.UnavailableForLegalReasons(description)
fun closedRequest(description: String? = null): Nothing = throw HTTPStatusException.ClosedRequest(description)
fun internalServerError(description: String? = null): Nothing = throw HTTPStatusException.InternalServerError(description)
