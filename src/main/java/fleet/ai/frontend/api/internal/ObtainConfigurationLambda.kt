/*
 * Exposes the cloud configuration lookup as a parameterless function that returns null when the
 * result holds no value.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration

internal object ObtainConfigurationLambda: () -> GrazieCloudConfiguration? {
    override fun invoke(): GrazieCloudConfiguration? {
        return obtainGrazieCloudConfiguration().valueOrNull()
    }

}
