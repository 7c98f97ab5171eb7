/*
 * Selects where a test error is injected. NONE is the default.
 */
package fleet.ai.frontend

enum class ErrorPlace {
  NONE,

  AUTH,

  CALL,
}
