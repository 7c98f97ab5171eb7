/*
 * Lists the HTTP error kinds that Errors maps one-to-one to library exception throwers.
 */
package fleet.ai.frontend

enum class ErrorKind {
  badRequest,

  closedRequest,

  contentTooLarge,

  forbidden,

  internalServerError,

  lengthRequired,

  notFound,

  preconditionFailed,

  requestTimeout,

  tooManyRequests,

  unauthorized,

  unavailableForLegalReasons,

  unprocessableContent,
}
