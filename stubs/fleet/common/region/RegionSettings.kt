// Stand-in for the host's region settings (fleet.common.region): the region the user picked; none is picked here.
package fleet.common.region

import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.CoroutineContext

class RegionSettings {
  /** The external id of the selected region, null when none is selected. */
  val selectedRegionId: MutableStateFlow<String?> = MutableStateFlow(null)

  companion object {
    val Default = RegionSettings()
  }
}

val CoroutineContext.regionSettings: RegionSettings get() = RegionSettings.Default
