/*
 * Exposes hintWorker as a callable suspend object with no arguments.
 */
package fleet.ai.frontend.terminal

internal object HintWorkerFunction {

  public suspend operator fun invoke() = hintWorker()
}
