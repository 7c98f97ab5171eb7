// Stand-in for the host platform's feature flags (fleet.frontend): which optional features are on.
package fleet.frontend

object FeatureFlags {
  val terminalFixCommandAi: Boolean = true
  val makeUnitTestGenerationVisible: Boolean = true
}
