package fleet.ai.frontend

import fleet.ai.frontend.api.GrammaticRegExpProducerEntity
import fleet.ai.frontend.api.internal.registerFileTypesReporting
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.auth.aiAuthErrorDialog
import fleet.ai.frontend.auth.enterprise.TbeMachineConfigProviderEntity
import fleet.ai.frontend.providers.document.DocumentCacheEntity
import fleet.ai.frontend.providers.document.registerProvidedDocumentCaching
import fleet.ai.frontend.search.RegisterEmbeddingsSearchAction
import fleet.frontend.layout.dialogRenderer
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The class the host loads: it registers everything the plug-in contributes.
 */
class AiAssistantPlugin : Plugin {
  override fun ContributionScope.load(pluginScope: PluginScope) {
    register(GrammaticRegExpProducerEntity)
    register(DocumentCacheEntity)
    register(TbeMachineConfigProviderEntity)
    register(ConnectionErrorBannerGeneratedRegistrar)
    registerFileTypesReporting()
    registerProvidedDocumentCaching()
    dialogRenderer(AiAuthErrorDialog::class) { aiAuthErrorDialog(it) }
    worker {
      change { RegisterEmbeddingsSearchAction(this) }
      change {
        new(TbeMachineConfigProviderEntity) { it[TbeMachineConfigProviderEntity.MachineConfig] = MutableStateFlow(null) }
      }.runUpdater()
    }
  }
}
