/*
 * Creates chat component entities inside a shared change scope: each factory opens a keyed scope
 * with withKey, builds one entity with new and sets its own attributes. Each factory then calls
 * the private init helper, which writes the attributes every component shares. Snippet attachments
 * and agent messages are keyed by a UID, plain messages by their message UID, and commit widgets
 * by their list of commit oids.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import com.jetbrains.rhizomedb.EntityBuilder
import fleet.ai.common.AiChatSnippetAttach
import fleet.ai.common.ChatMessageMeta
import fleet.api.FileAddress
import fleet.common.workspaceDbStorageKey
import fleet.kernel.Durable
import fleet.kernel.SharedChangeScope
import fleet.kernel.withKey
import fleet.util.UID

fun SharedChangeScope.ChatSnippetAttachmentEntity(uid: UID,
                                                  attachment: AiChatSnippetAttach,
                                                  parentChat: AiChatEntity,
                                                  snippet: AiChatSnippetEntity,
                                                  iconKey: String? = null,
                                                  hidden: Boolean = false): ChatSnippetAttachmentEntity =
  withKey(uid) {
    new(ChatSnippetAttachmentEntity) {
      it[ChatSnippetAttachmentEntity.attachmentAttr] = attachment
      it[ChatSnippetAttachmentEntity.snippetAttr] = snippet
      it[ChatSnippetAttachmentEntity.iconKeyAttr] = iconKey
      // Attachments are always created as finished; only the hidden flag comes from the caller.
      it.init(parentChat, hidden, true)
    }
  }

fun SharedChangeScope.ChatAgentMessageEntity(
  uid: UID,
  parentChat: AiChatEntity,
  messageChunked: List<ChatMessageChunk>,
  meta: ChatMessageMeta?,
  data: AiAgentData,
  finished: Boolean): ChatAgentMessageEntity =
  withKey(uid) {
    new(ChatAgentMessageEntity) {
      it[ChatMetaComponentEntity.metaAttr] = meta
      it[ChatAgentMessageEntity.chunkedContentAttr] = messageChunked
      it[ChatAgentMessageEntity.agentDataAttr] = data
      // init writes finishedAttr again with the same value, so this line and init agree.
      it[ChatComponentEntity.finishedAttr] = finished
      // Agent messages are never hidden here; finished is the only flag the caller controls.
      it.init(parentChat, false, finished)
    }
  }

fun SharedChangeScope.ChatMessageEntity(message: LLMChatMessage,
                                        chunkedContent: List<ChatMessageChunk>?,
                                        parentChat: AiChatEntity,
                                        messageUID: UID,
                                        meta: ChatMessageMeta? = null,
                                        hidden: Boolean = false): ChatMessageEntity =
  withKey(messageUID) {
    new(ChatMessageEntity) {
      it[ChatMessageEntity.chunkedContentAttr] = chunkedContent
      it[ChatPayloadComponentEntity.messageAttr] = message
      // The same UID serves as the scope key and is also stored on the entity as an attribute.
      it[ChatMessageEntity.messageUIDAttr] = messageUID
      it[ChatMetaComponentEntity.metaAttr] = meta
      it.init(parentChat, hidden, true)
    }
  }

fun SharedChangeScope.ChatCommitWidgetEntity(
  oids: List<String>,
  repositoryRoot: FileAddress,
  parentChat: AiChatEntity,
  message: LLMChatMessage,
  hidden: Boolean = false,
  meta: ChatMessageMeta?
): ChatCommitWidgetEntity =
  withKey(oids) {
    new(ChatCommitWidgetEntity) {
      it[ChatCommitWidgetEntity.oidsAttr] = oids
      it[ChatCommitWidgetEntity.repositoryRootAttr] = repositoryRoot
      it[ChatPayloadComponentEntity.messageAttr] = message
      it[ChatMetaComponentEntity.metaAttr] = meta
      it.init(parentChat, hidden, true)
    }
  }

// Sets the attributes shared by every chat component: storage, creation time, parent chat and flags.
private fun EntityBuilder.Target<out ChatComponentEntity>.init(aiChatEntity: AiChatEntity, hidden: Boolean, isFinished: Boolean) {
  // Ties the entity to workspace-level durable storage.
  this[Durable.storageKeyAttr] = workspaceDbStorageKey
  // Wall-clock epoch milliseconds, read when the builder runs.
  this[ChatComponentEntity.timeAttr] = System.currentTimeMillis()
  this[ChatComponentEntity.parentChatAttr] = aiChatEntity
  this[ChatComponentEntity.hiddenAttr] = hidden
  this[ChatComponentEntity.finishedAttr] = isFinished
}
