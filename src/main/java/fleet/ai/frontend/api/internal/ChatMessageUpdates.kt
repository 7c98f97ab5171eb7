package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.exists
import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.api.AiChatType
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.gotoPanel.showGotoPanel
import fleet.kernel.SharedChangeScope
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.model.registerActions

/**
 * Appends [chunk] to the text of the message [messageId] of this chat and sets the status [meta] gives (a null
 * status leaves it as it is); gives null when the message is gone.
 */
fun AiChatEntity.updateChunkMessage(
  messageId: UID,
  meta: ChangeScope.() -> ChatMessageMeta?,
  changeScope: ChangeScope,
  chunk: String,
): SharedChangeScope.() -> ChatMessageEntity? = {
  messageByUid(messageId)?.takeIf { it.exists() }?.also { message ->
    message[ChatPayloadComponentEntity.messageAttr] = message.message.updateContent((message.message.content ?: "") + chunk)
    changeScope.meta()?.let { message.meta = it }
  }
}

/** Stores the chunks the message's text splits into. */
fun ChatMessageEntity.applyChunkedContent(chunks: List<ChatMessageChunk>): SharedChangeScope.() -> Unit = {
  if (exists()) chunkedContent = chunks
}

/**
 * The action that lists the chats of the workspace that hold messages (as the empty state counts them), newest
 * first, and opens the one the user picks in the window it is performed in.
 */
fun ContributionScope.registerGotoRecentChatAction(pluginScope: PluginScope? = null) {
  registerActions {
    action(AiActionIds.recentChats, "Open Recent AI Chat") {
      val window = required(FleetDataKeys.window)
      callback { scope ->
        val chats = AiChatEntity.all().filter { entities(ChatComponentEntity.parentChatAttr, it).isNotEmpty() }.sortedByDescending { it.date }
        scope.coroutineScope.launch {
          val chat = showGotoPanel("Recent AI Chats", chats) { it.name } ?: return@launch
          navigate(AiChatViewType, AiChatLocation(chat.uid, chat.source, chat.type ?: AiChatType.Default), ShowOpts(window = window.value))
        }
      }
    }
  }
}
