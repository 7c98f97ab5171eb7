package fleet.ai.frontend.actions

import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration

private object GrazieConfigurationProvider : () -> GrazieCloudConfiguration? {
    override fun invoke(): GrazieCloudConfiguration? {
        // Returns null when no configuration value can be obtained.
        return obtainGrazieCloudConfiguration().valueOrNull()
    }
}
