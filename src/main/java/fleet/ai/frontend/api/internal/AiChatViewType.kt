/*
 * Registers the "ai-chat" view type and a worker that opens it. When the view is opened, the
 * handler resolves a chat inside one change transaction. If the location has no chat id, it
 * creates a new shared chat; otherwise it looks the chat up by uid. It then wraps the chat in an
 * assistant tab entity and builds the view from that tab. The worker watches shared tab entities
 * and navigates to this view type for chats lacking a local tab, so both paths end in the same
 * Open handler.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.entities
import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.view.aiAssistantTool
import fleet.common.workspaceDbStorageKey
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.SharedLayoutId
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.gotoPanel.AI_FEATURE_ACTION_TAG
import fleet.kernel.Durable
import fleet.kernel.byUidOrNull
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.shared
import fleet.navigation.common.api.ViewTypeId

val AiChatViewType: ViewTypeId<AiChatLocation> = ViewTypeId("ai-chat")

/**
 * The view type is registered before the worker, whose navigate call targets it.
 */
fun ContributionScope.registerAiChatViewType() {
    registerViewType()
    registerNavigationWorker()
}

private fun ContributionScope.registerViewType() {
    viewType(AiChatViewType, AiChatLocation.serializer()) {
        icon = IconKeys.Ai.AssistantTool
        displayName = "AI Assistant"
        defaultPosition = ToolPosition.RightPanel

        defaultLocation {
            defineJumpAction {
                tag(AI_FEATURE_ACTION_TAG)
                trigger(AiActionIds.jumpToAssistantTool)
            }

            defineNewAction {
                tag(AI_FEATURE_ACTION_TAG)
                trigger(AiActionIds.newAssistantTool)
            }

            // A null chatId here makes Open create a fresh chat each time the default location is
            // used.
            DefaultLocation {
                AiChatLocation(
                    chatId = null,
                    source = AiChatSource.User,
                    type = AiChatType.Default,
                )
            }
        }

        Open { location ->
            val tabEntity = change {
                // A null chatId creates a chat. A uid that no longer resolves yields null, so no
                // tab is created, tabEntity stays null and Open builds no view.
                val chat = if (location.chatId == null) {
                    val chat = shared {
                        new(AiChatEntity) {
                            this[Durable.StorageKeyAttr] = workspaceDbStorageKey
                            // The header compares the name against EmptyChatName to fall back to
                            // the generic title.
                            this[AiChatEntity.NameAttr] = EmptyChatName
                            this[AiChatEntity.DateAttr] = System.currentTimeMillis()
                            this[AiChatEntity.SourceAttr] = location.source
                            this[AiChatEntity.TypeAttr] = location.type
                        }
                    }
                    // Only newly created chats are logged; reopening an existing chat logs
                    // nothing.
                    AiReports.Chat(chat.source).logNew(chat.uid)
                    chat
                } else {
                    location.chatId.byUidOrNull<AiChatEntity>()
                }
                chat?.let { createAiAssistantTabEntity(it) }
            }
            tabEntity?.let { tab ->
                View(tab) {
                    // Keying the layout on the chat uid gives every view of one chat the same
                    // shared layout id.
                    sharedLayoutId = SharedLayoutId(tab.chat.uid.toString())

                    // The stored location carries the chat uid, so restoring it reopens this chat
                    // instead of creating a new one.
                    currentLocation {
                        AiChatLocation(
                            chatId = tab.chat.uid,
                            source = tab.chat.source,
                            type = tab.chatType
                        )
                    }
                    header {
                        // A chat named "Refactor" shows "AI: Refactor"; a chat still named
                        // EmptyChatName shows "AI Assistant".
                        displayName = tab.chat.name.takeIf { it != EmptyChatName }?.let { "AI: $it" }
                            ?: "AI Assistant"
                        tooltipText = displayName
                        icon = IconKeys.Ai.AssistantTool
                    }
                    Renderer {
                        aiAssistantTool(tab)
                    }
                }
            }
        }
    }
}

private fun ContributionScope.registerNavigationWorker() {
    worker {
        // Opens a chat view for every shared tab whose chat has no local tab yet.
        launchOnEachEntity<AiAssistantSharedTabEntity> { tab ->
            val chat = tab.chat
            // These are the local tabs already pointing at this shared tab's chat.
            val existingChatEntities = entities(AiAssistantTabEntity.chat, chat)

            // Navigation happens only when no local tab exists for the chat.
            if (existingChatEntities.isEmpty()) {
                navigate(
                    viewTypeId = AiChatViewType,
                    location = AiChatLocation(
                        chatId = chat.uid,
                        source = chat.source,
                        type = AiChatType.Default,
                    ),
                    showOpts = ShowOpts(
                        preferredPosition = lastFocusedWindow(),
                    )
                )
            }
        }
    }
}
