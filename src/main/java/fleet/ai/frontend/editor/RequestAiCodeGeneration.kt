/*
 * Suspending callback that, once given an API gateway client, calls requestAi with the stored
 * plugin scope, that client and the stored code generation.
 */
package fleet.ai.frontend.editor

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient

import fleet.kernel.plugins.PluginScope

internal class RequestAiCodeGeneration(private val pluginScope: PluginScope, private val codeGeneration: AiCodeGenerationEntity) : suspend (SuspendableAPIGatewayClient) -> Unit {
  override suspend fun invoke(client: SuspendableAPIGatewayClient) {
    requestAi(pluginScope, client, codeGeneration)
  }
}
