/*
 * Wires the AI assistant into the host when the plug-in loads. It registers entity types and their
 * generated registrars, document caching and file-type reporting, the chat entry point, eight
 * actions, the authentication actions, renderers for two dialog entities, and the editor and
 * terminal AI. It then starts a worker that, in two change blocks run one after the other,
 * registers the embeddings search action and creates the machine-config provider entity.
 */
package fleet.ai.frontend

import fleet.ai.frontend.actions.aiProjectInDockerAction
import fleet.ai.frontend.actions.askAboutCode
import fleet.ai.frontend.actions.chatCommandAction
import fleet.ai.frontend.actions.explainSelectedCode
import fleet.ai.frontend.actions.findErrors
import fleet.ai.frontend.actions.projectFilePreviewAction
import fleet.ai.frontend.api.GrammaticRegExpProducerEntity
import fleet.ai.frontend.api.internal.AiAssistantSharedTabEntityGeneratedRegistrar
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.aiChatEntrypoint
import fleet.ai.frontend.testspark.actions.generateUnitTestsWithLLM
import noria.model.registerActions
import fleet.ai.frontend.api.internal.registerFileTypesReporting
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.auth.aiAuthErrorDialog
import fleet.ai.frontend.auth.authenticationActions
import fleet.ai.frontend.auth.loginOrRegisterAction
import fleet.ai.frontend.auth.enterprise.TbeMachineConfigProviderEntity
import fleet.ai.frontend.editor.registerEditorAi
import fleet.ai.frontend.providers.document.DocumentCacheEntity
import fleet.ai.frontend.providers.document.registerProvidedDocumentCaching
import fleet.ai.frontend.search.RegisterEmbeddingsSearchAction
import fleet.frontend.layout.dialogRenderer
import fleet.ai.frontend.terminal.registerTerminalAi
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
    // Registered here, before the worker below creates an entity of this type.
    register(TbeMachineConfigProviderEntity)
    register(ConnectionErrorBannerGeneratedRegistrar)
    registerFileTypesReporting()
    registerProvidedDocumentCaching()
    register(AiAssistantTabEntity)
    register(AiAssistantSharedTabEntityGeneratedRegistrar)
    aiChatEntrypoint(pluginScope)
    registerActions {
      action(explainSelectedCode(pluginScope))
      action(askAboutCode(pluginScope))
      action(findErrors(pluginScope))
      action(generateUnitTestsWithLLM(pluginScope))
      action(aiProjectInDockerAction(pluginScope))
      action(projectFilePreviewAction(pluginScope))
      action(chatCommandAction(pluginScope))
      action(loginOrRegisterAction())
    }
    authenticationActions(pluginScope)
    dialogRenderer(AiAuthErrorDialog::class) { aiAuthErrorDialog(it) }
    // The renderer gets the banner entity and passes on only its actionDisplayName, which may be
    // null.
    dialogRenderer(ConnectionErrorBanner::class) { connectionErrorBanner(it.actionDisplayName) }
    registerEditorAi(pluginScope)
    registerTerminalAi(pluginScope)
    // The second change creates the provider entity with MachineConfig starting as a flow that
    // holds null, then calls runUpdater on what change returns.
    worker {
      change { RegisterEmbeddingsSearchAction(this) }
      change {
        new(TbeMachineConfigProviderEntity) { it[TbeMachineConfigProviderEntity.MachineConfig] = MutableStateFlow(null) }
      }.runUpdater()
    }
  }
}
