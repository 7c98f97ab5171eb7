/*
 * Lists the lifecycle states that a code generation can be in.
 */
package fleet.ai.frontend.editor

enum class GenerationState {
  GENERATING,
  STOPPED,
  ERROR,
  DONE,
}
