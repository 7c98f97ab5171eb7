/*
 * Lists the QA service source options, including one that disables it.
 */
package fleet.ai.frontend

enum class QAServiceSource {
  disabled,
  fleet,
  fleet_kotlin,
}
