package fleet.ai.frontend.actions

import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration

internal object GrazieCloudConfigurationProvider : () -> GrazieCloudConfiguration? {
  override fun invoke(): GrazieCloudConfiguration? {
    val cloudConfigurationState = obtainGrazieCloudConfiguration()
    // Returns null when the configuration state holds no value, instead of failing.
    val configuration = cloudConfigurationState.valueOrNull()
    return configuration
  }
}
