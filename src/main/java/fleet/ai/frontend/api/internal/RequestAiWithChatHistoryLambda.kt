/*
 * Wraps requestAndCollect as a suspend function of a coroutine scope and a configuration, so that
 * a caller holding both can run the request for the bound tab through the plugin scope.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope

internal class RequestAiWithChatHistoryLambda(
    private val pluginScope: PluginScope,
    private val chatTabEntity: AiAssistantTabEntity,
    private val configuration: GrazieCloudConfiguration,
): suspend (CoroutineScope, GrazieCloudConfiguration) -> Unit{
    override suspend fun invoke(scope: CoroutineScope, newConfiguration: GrazieCloudConfiguration) {
        // requestAndCollect receives the configuration given at construction.
        requestAndCollect(pluginScope, chatTabEntity, configuration)
    }
}
