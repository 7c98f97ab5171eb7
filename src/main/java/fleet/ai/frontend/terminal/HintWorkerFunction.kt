package fleet.ai.frontend.terminal

private object HintWorkerFunction {

  public suspend operator fun invoke() = hintWorker()
}
