/*
 * Defines the store entities of AI chats: a durable chat, the window-local tab that shows it, and
 * durable components under a chat. Messages, agent messages, commit widgets and snippet
 * attachments are kinds of component built from mixins. Components point to their chat and are
 * deleted with it, as tabs are. A snippet owns a document that is deleted with it. Values are read
 * through property delegates over each companion's attributes, while the mixin setters write
 * through Store.write.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.Store
import com.jetbrains.rhizomedb.get
import fleet.ai.common.AiChatSnippetAttach
import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.kernel.Durable
import fleet.kernel.rete.each
import fleet.util.UID
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/** A chat: its messages are the [ChatComponentEntity]s whose parent it is. Shared and durable. */
data class AiChatEntity(override val eid: EID) : Entity {
  /**
   * Read from Durable.id, which the chat has because its type is declared Durable below.
   */
  val uid: UID get() = this[Durable.id]
  var name: String by NameAttr
  val source: AiChatSource by SourceAttr
  val type: AiChatType? by TypeAttr
  val date: Long by DateAttr
  /**
   * Many references, so the chat holds its snippets as a set with no order and no duplicates.
   */
  val snippets: Set<AiChatSnippetEntity> by snippetsAttr

  /**
   * Durable here makes chats persistent and gives them the id that uid reads; tabs are declared
   * without it.
   */
  companion object : EntityType<AiChatEntity>(AiChatEntity::class, ::AiChatEntity, Durable) {
    val NameAttr = requiredTransient<String>("name")
    val SourceAttr = requiredTransient<AiChatSource>("source")
    /**
     * Optional: the recent-chats action opens a chat that has no type as the default type.
     */
    val TypeAttr = optionalTransient<AiChatType>("type")
    val DateAttr = requiredTransient<Long>("date")
    val snippetsAttr = manyRef<AiChatSnippetEntity>("snippets")
  }
}

/** The chat as open in a tab of this window: the commands sent to it and the request it runs. Local. */
data class AiAssistantTabEntity(override val eid: EID) : Entity {
  /**
   * Deleted by cascade when its chat is deleted, so a tab goes with the chat it shows.
   */
  val chat: AiChatEntity by Companion.chat
  val sharedTab: AiAssistantSharedTabEntity by Companion.sharedTab
  val sendChannel: SendChannel<AiChatCommand>? by Companion.sendChannel
  val receiveChannel: ReceiveChannel<AiChatCommand> by Companion.receiveChannel
  val chatType: AiChatType by Companion.chatType
  val historyLength: Int by Companion.historyLength
  /**
   * Mutable; waitingForResponse is true only while this deferred is active, so a null or finished
   * request reads as not waiting.
   */
  var currentRequest: Deferred<Result<Unit>>? by Companion.currentRequest

  companion object : EntityType<AiAssistantTabEntity>(AiAssistantTabEntity::class, ::AiAssistantTabEntity) {
    val chat = requiredRef<AiChatEntity>("chat", RefFlags.CASCADE_DELETE_BY)
    val sharedTab = requiredRef<AiAssistantSharedTabEntity>("sharedTab")
    val sendChannel = optionalTransient<SendChannel<AiChatCommand>>("sendChannel")
    val receiveChannel = requiredTransient<ReceiveChannel<AiChatCommand>>("receiveChannel")
    val chatType = requiredTransient<AiChatType>("chatType")
    val historyLength = requiredTransient<Int>("historyLength")
    val currentRequest = optionalTransient<Deferred<Result<Unit>>>("currentRequest")

    /**
     * Every tab entity, through the rete each over this type.
     */
    fun each() = each(this)
  }
}

/** A request of this tab is running. */
fun AiAssistantTabEntity.waitingForResponse(): Boolean = currentRequest?.isActive == true

/** A piece of a chat, ordered by [time]. */
interface ChatComponentEntity : Entity {
  /**
   * Cascade-deleted with this chat, so deleting a chat removes its components.
   */
  val parentChat: AiChatEntity get() = this[parentChatAttr]
  var time: Long
    get() = this[timeAttr]
    set(value) = Store.write(eid, timeAttr, value)
  /**
   * An unset flag reads false, so a component is visible and unfinished until this is written.
   */
  val hidden: Boolean get() = this[hiddenAttr] ?: false
  /**
   * canRegenerate needs this set, so an answer still streaming can't be asked again.
   */
  var finished: Boolean
    get() = this[finishedAttr] ?: false
    set(value) = Store.write(eid, finishedAttr, value)

  /** Finished assistant answers can be asked again. */
  fun canRegenerate(): Boolean = finished && !hidden && when (this) {
    is ChatAgentMessageEntity -> true
    is ChatPayloadComponentEntity -> isAssistantMessage
    else -> false
  }

  /**
   * These attributes are shared by every entity type that mixes this interface in, so components
   * of any kind are ordered and tied to a chat alike.
   */
  companion object : Mixin<ChatComponentEntity>("fleet.ai.frontend.api.internal.ChatComponentEntity") {
    val parentChatAttr = requiredRef<AiChatEntity>("parentChat", RefFlags.CASCADE_DELETE_BY)
    val timeAttr = requiredTransient<Long>("time")
    val hiddenAttr = optionalTransient<Boolean>("hidden")
    val finishedAttr = optionalTransient<Boolean>("finished")
  }
}

/** A chat component with a status line (progress, error). */
interface ChatMetaComponentEntity : ChatComponentEntity {
  /**
   * The status line of a component; it reads null when none was written.
   */
  var meta: ChatMessageMeta?
    get() = this[metaAttr]
    set(value) = Store.write(eid, metaAttr, value)

  companion object : Mixin<ChatMetaComponentEntity>("fleet.ai.frontend.api.internal.ChatMetaComponentEntity") {
    val metaAttr = optionalTransient<ChatMessageMeta>("meta")
  }
}

/** A chat component that is a message of the LLM conversation. */
interface ChatPayloadComponentEntity : ChatComponentEntity {
  /**
   * Every payload component must hold a message, since the attribute is required.
   */
  val message: LLMChatMessage get() = this[messageAttr]
  /**
   * Tells canRegenerate whether this payload is an answer of the assistant.
   */
  val isAssistantMessage: Boolean get() = message is ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage

  companion object : Mixin<ChatPayloadComponentEntity>("fleet.ai.frontend.api.internal.ChatPayloadComponentEntity") {
    val messageAttr = requiredTransient<LLMChatMessage>("message")
  }
}

/**
 * An LLM conversation message with a status line, so it mixes in both the payload and the meta
 * attributes.
 */
data class ChatMessageEntity(override val eid: EID) : ChatPayloadComponentEntity, ChatMetaComponentEntity {
  val messageUID: UID by messageUIDAttr
  /**
   * Null until applyChunkedContent stores the chunks its text splits into.
   */
  var chunkedContent: List<ChatMessageChunk>? by chunkedContentAttr

  companion object : EntityType<ChatMessageEntity>(ChatMessageEntity::class, ::ChatMessageEntity, Durable) {
    val messageUIDAttr = requiredTransient<UID>("messageUID")
    val chunkedContentAttr = optionalTransient<List<ChatMessageChunk>>("chunkedContent")
  }
}

/** A message an agent writes (a project deployed in Docker). */
data class ChatAgentMessageEntity(override val eid: EID) : ChatMetaComponentEntity {
  /**
   * Unlike a chat message, an agent message must have chunks; it isn't a payload, so canRegenerate
   * names it in a branch of its own.
   */
  var chunkedContent: List<ChatMessageChunk> by chunkedContentAttr
  var data: AiAgentData by agentDataAttr

  companion object : EntityType<ChatAgentMessageEntity>(ChatAgentMessageEntity::class, ::ChatAgentMessageEntity, Durable) {
    val chunkedContentAttr = requiredTransient<List<ChatMessageChunk>>("chunkedContent")
    val agentDataAttr = requiredTransient<AiAgentData>("data")
  }
}

/** Commits shown in the chat to be explained. */
data class ChatCommitWidgetEntity(override val eid: EID) : ChatPayloadComponentEntity, ChatMetaComponentEntity {
  /**
   * The commits to explain, as strings, in the repository under repositoryRoot.
   */
  val oids: List<String> by oidsAttr
  val repositoryRoot: FileAddress by repositoryRootAttr

  companion object : EntityType<ChatCommitWidgetEntity>(ChatCommitWidgetEntity::class, ::ChatCommitWidgetEntity, Durable) {
    val oidsAttr = requiredTransient<List<String>>("oids")
    val repositoryRootAttr = requiredTransient<FileAddress>("repositoryRoot")
  }
}

/** Code the user attached to the chat input. */
data class ChatSnippetAttachmentEntity(override val eid: EID) : ChatComponentEntity {
  val attachment: AiChatSnippetAttach by attachmentAttr
  val snippet: AiChatSnippetEntity by snippetAttr
  val iconKey: String? by iconKeyAttr

  companion object : EntityType<ChatSnippetAttachmentEntity>(ChatSnippetAttachmentEntity::class, ::ChatSnippetAttachmentEntity, Durable) {
    val attachmentAttr = requiredTransient<AiChatSnippetAttach>("attachment")
    /**
     * Deleting the attachment deletes its snippet by cascade.
     */
    val snippetAttr = requiredRef<AiChatSnippetEntity>("snippet", RefFlags.CASCADE_DELETE)
    val iconKeyAttr = optionalTransient<String>("iconKey")
  }
}

/** A code snippet of a chat: its text is a document; [identity] tells the snippets of one message apart. */
data class AiChatSnippetEntity(override val eid: EID) : Entity {
  val uid: UID get() = this[Durable.id]
  val identity: Int by identityAttr
  /**
   * Mutable and nullable, with no delete flag, so a snippet can exist without a message.
   */
  var chatMessage: ChatComponentEntity? by chatMessageAttr
  val document: DocumentEntity by documentAttr
  val fileName: String by fileNameAttr
  val startIndex: Int by startIndexAttr
  val endIndex: Int by endIndexAttr

  companion object : EntityType<AiChatSnippetEntity>(AiChatSnippetEntity::class, ::AiChatSnippetEntity, Durable) {
    val identityAttr = requiredTransient<Int>("identity")
    val chatMessageAttr = optionalRef<ChatComponentEntity>("chatMessage")
    /**
     * Deleting the snippet deletes its document by cascade, so the snippet owns its text.
     */
    val documentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
    val fileNameAttr = requiredTransient<String>("fileName")
    val startIndexAttr = requiredTransient<Int>("startIndex")
    val endIndexAttr = requiredTransient<Int>("endIndex")
  }
}
