/*
 * Registers the chat entity types and, for each AI assistant tab, runs a worker that reads
 * commands from the tab's receive channel and dispatches them in handleChatCommand. Most commands
 * first store prompt messages as chat components and then start a request through
 * requestWithProgress. That request runs as a saga kept in the tab's currentRequest, so a later
 * request or a Stop command can cancel it. Answers are collected into a visible assistant message,
 * which updateMessageWithNewChunk re-splits into markdown and code-snippet chunks as text arrives.
 * Chat history is always read back from the entity store by sorting the chat's components by time.
 */
package fleet.ai.frontend.api.internal

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatFunctionMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.getRequired
import fleet.ai.common.ChatMessageMeta
import fleet.ai.common.MessagePresentation
import fleet.ai.common.Prompt
import fleet.ai.common.prompt
import fleet.ai.common.system
import fleet.ai.common.user
import fleet.ai.common.prompts.actionsCheapLlmModel
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.prompts.aiProjectSystemPrompt
import fleet.ai.frontend.toUserVisibleMessage
import fleet.ai.frontend.actions.buildContainerAndOpenWorkspace
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.requestLlmSync
import fleet.ai.frontend.api.agent.common.AiAgentState
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withActiveGrazieConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.auth.showAiAuthErrorDialogIfNeeded
import fleet.ai.frontend.editor.InputHistory
import fleet.ai.frontend.functions.getCurrentCode
import fleet.ai.frontend.functions.getFile
import fleet.ai.frontend.functions.getObject
import fleet.ai.frontend.functions.callQAServiceFunction
import fleet.ai.frontend.testspark.api.TestSuiteDocumentEntity
import fleet.ai.frontend.testspark.api.TestSuiteEntity
import fleet.ai.frontend.testspark.api.getOrCreateTestSuiteDocument
import fleet.common.ai.AiProject
import fleet.common.document.location
import fleet.common.document.locationFileAddress
import fleet.frontend.document.mutate
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.kernel.Durable
import fleet.kernel.shared
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.query
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.withEntities
import fleet.kernel.waitForNotNull
import fleet.kernel.saga
import fleet.util.UID
import fleet.util.async.catching
import fleet.util.channels.channels
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private val logger: KLogger = KLoggers.logger {}

/**
 * Default chat name; updateChatTitleWithSummarizedMessages replaces a chat's name with an LLM
 * summary only while the name still equals this value.
 */
const val EmptyChatName: String = "Empty Chat"

/**
 * The pluginScope is passed only to the event loop worker, which launches requests and test
 * generation in it.
 */
fun ContributionScope.aiChatEntrypoint(pluginScope: PluginScope) {
  register(AiChatSnippetEntity)
  register(ChatMessageEntity)
  register(ChatAgentMessageEntity)
  register(ChatCommitWidgetEntity)
  register(ChatSnippetAttachmentEntity)
  register(InputHistory)
  register(AiChatEntity)
  register(TestSuiteEntity)
  register(TestSuiteDocumentEntity)

  registerAiChatViewType()
  registerGotoRecentChatAction()
  registerChatEventLoopWorker(pluginScope)
}

/**
 * Suspends until the chat has at least two components while the tab is not waiting for a response.
 * The query yields null while waitingForResponse() is true, filterNotNull drops those values, and
 * first waits for a list of size two or more. The check counts every component, so fewer than two
 * payload messages can still be returned after sorting by time and keeping only payload
 * components.
 */
private suspend fun collectMessagesForTitleSummarization(chatTabEntity: AiAssistantTabEntity): List<LLMChatMessage> {
  val chat = chatTabEntity.chat
  val componentQuery = query {
    entities(ChatComponentEntity.parentChatAttr, chat).takeIf { !chatTabEntity.waitingForResponse() }
  }
  val components = componentQuery.asValuesFlow().filterNotNull()
  return components
    .first { payloads -> payloads.size >= 2 }
    .sortedBy { it.time }
    .filterIsInstance<ChatPayloadComponentEntity>()
    .map { it.message }
}

/**
 * The title prompt is built on the cheap model from the collected history plus chatTitlePrompt.
 * Every dot is removed from the reply, so "Fix v2.0 build." becomes "Fix v20 build".
 */
internal suspend fun updateChatTitleWithSummarizedMessages(chatTabEntity: AiAssistantTabEntity) {
  val chat = chatTabEntity.chat
  if (chat.name != EmptyChatName) {
    return
  }
  val messages = collectMessagesForTitleSummarization(chatTabEntity)
  val prompt = prompt(actionsCheapLlmModel, messages) {
    chatTitlePrompt()
  }
  requestLlmSync(prompt, chat.uid, AiReports.ChatSummary(chat.source))
    .onSuccess { chatName ->
      val cleanedChatName = chatName.replace(".", "")
      change {
        // Checked again inside the transaction because the name may have changed during the LLM
        // request. Only the default name is replaced by the summary.
        if (chat.name == EmptyChatName) {
          // The name is cleared and then appended to, so the stored result equals the cleaned
          // summary.
          chat.name = ""
          chat.name += cleanedChatName
        }
      }
    }
    .onFailure {
      // On failure the title stays EmptyChatName, so a later call can try again.
      logger.warn(it, "Chat title failed")
    }
}

private fun ContributionScope.registerChatEventLoopWorker(pluginScope: PluginScope) {
  // launchOnEach starts one coroutine per AiAssistantTabEntity, running that tab's event loop with
  // the plugin scope.
  worker {
    AiAssistantTabEntity.each().launchOnEach { chatTabEntity ->
      ChatEventLoopWorkerLambda(pluginScope)(this, chatTabEntity)
    }
  }
}

internal suspend fun handleChatCommands(pluginScope: PluginScope, chatTabEntity: AiAssistantTabEntity) {
  coroutineScope {
    val chat = chatTabEntity.chat
    // collectLatest cancels the handling of the previous command when a new one arrives, so a
    // command that is still awaiting its request is abandoned. Commands are handled in the order
    // they were sent.
    chatTabEntity.receiveChannel.consumeAsFlow().collectLatest { command ->
      handleChatCommand(command, chatTabEntity, chat, pluginScope)
    }
  }
}

internal suspend fun handleChatCommand(
  command: AiChatCommand,
  chatTabEntity: AiAssistantTabEntity,
  chat: AiChatEntity,
  pluginScope: PluginScope,
) {
  // If the auth error dialog was shown, the command is dropped without any change to the chat.
  if (showAiAuthErrorDialogIfNeeded()) return

  when (command) {
    // Cancels the running saga and clears the field in one transaction, so the next request starts
    // from an empty slot.
    AiChatCommand.Stop -> change {
      chatTabEntity.currentRequest?.cancel()
      update(chatTabEntity) {
        it[AiAssistantTabEntity.currentRequest] = null
      }
    }

    is AiChatCommand.Regenerate -> {
      // Picks the newest component that can be regenerated; without one, the command does nothing.
      val messageToRegen = chat.messages().lastOrNull { it.canRegenerate() } ?: return
      when (messageToRegen) {
        is ChatMessageEntity -> {
          // Deletes this message and everything after it before asking again, so the new answer
          // replaces the old one at the end of the history.
          chat.deleteHistoryUntil(messageToRegen, inclusive = true)
          requestAiWithChatHistory(chatTabEntity, pluginScope, regeneration = true)
        }
        is ChatAgentMessageEntity -> {
          when (val data = messageToRegen.data) {
            is AiAgentData.AiProjectData -> {
              requestWithProgress(pluginScope, chatTabEntity) {
                // Here the deletion runs inside the request body, after requestWithProgress has
                // cancelled any earlier request of this tab.
                chat.deleteHistoryUntil(messageToRegen, inclusive = true)
                buildContainerAndOpenWorkspace(pluginScope, chat, data)
              }
            }
          }
        }
        else -> {}
      }
    }

    is AiChatCommand.ProjectInDockerRequest -> requestWithProgress(pluginScope, chatTabEntity) {
      // Starts a container build straight from the command's project data; no prompt message is
      // added to the chat first.
      buildContainerAndOpenWorkspace(pluginScope, chat, AiAgentData.AiProjectData(command.project, command.projectDir), ShowDockerBuildingChunks)
    }

    is AiChatCommand.New -> {
      // The prompt's messages are paired with presentations by index, then an answer is requested
      // for the updated history.
      addMessagesToChat(command.prompt, command.presentations, chat)
      requestAiWithChatHistory(chatTabEntity, pluginScope)
    }

    is AiChatCommand.NewRequest -> {
      // Wraps the plain user text into a one-message prompt on the smart model with a single
      // presentation.
      addMessagesToChat(prompt(actionsSmartLlmModel) { user(command.message) }, listOf(command.presentation), chat)
      requestAiWithChatHistory(chatTabEntity, pluginScope)
    }

    is AiChatCommand.NewProjectUserRequest -> {
      // Adds the AiProject system prompt, hidden from the UI, if the chat doesn't start with a system message
      val hasSystemMessage =
        chat.messages().firstOrNull().let { (it as? ChatMessageEntity)?.message } is LLMChatSystemMessage

      val prompt = prompt(actionsSmartLlmModel) {
        if (!hasSystemMessage) {
          system(aiProjectSystemPrompt)
        }
        user(command.messageFull)
      }

      // Keeps the presentation list the same length as the prompt. On the first request of a chat
      // this gives system and user messages with Hidden and Plain presentations; later requests
      // give one user message with one Plain presentation. The model receives messageFull while
      // the chat shows messageVisible.
      val presentations = buildList {
        if (!hasSystemMessage) add(MessagePresentation.Hidden)
        add(MessagePresentation.Text.Plain(command.messageVisible))
      }

      addMessagesToChat(prompt, presentations, chat)
      requestAiWithChatHistory(chatTabEntity, pluginScope)
    }

    is AiChatCommand.GenerateUnitTests -> {
      // Text after the last dot of the file name, for example "FooTest.kt" gives "kt". A name
      // without a dot, or a document without a file address, gives "".
      val extension = command.documentUnderTest.locationFileAddress?.path?.name?.substringAfterLast(".", "") ?: ""
      // The test suite entity is created before generation starts. Generation is launched in
      // pluginScope rather than in this handler, so collectLatest cancelling the handler does not
      // cancel it.
      val testSuiteEntity = change {
        shared(TestSuiteEntityLambda(chat, extension, command))
      }
      pluginScope.launch {
        withEntities(testSuiteEntity) {
          GenerateTestsLambda(command, testSuiteEntity).invoke(this)
        }
      }
      addMessagesToChat(command.prompt, command.presentations, chat)
      requestAiWithChatHistory(chatTabEntity, pluginScope)
    }

    is AiChatCommand.NewChatTab, is AiChatCommand.NewProjectTemplateTab -> {}

    is AiChatCommand.AttachSnippets -> {
      // Only records the snippets on the chat; no request is made.
      change {
        shared(AttachSnippetsLambda(command, chat))
      }
    }
  }
}

private suspend fun requestAiWithChatHistory(
  chatTabEntity: AiAssistantTabEntity,
  pluginScope: PluginScope,
  regeneration: Boolean = false,
) {
  // A chat without a type is handled as Default. The regeneration flag is passed on only for unit
  // test generation.
  when (chatTabEntity.chat.type ?: AiChatType.Default) {
    AiChatType.Default -> {
      requestWithProgress(pluginScope, chatTabEntity) {
        // Suspends until a Grazie configuration is available, then runs the request with that
        // configuration active.
        val grazieConfiguration = waitForNotNull(ObtainConfigurationLambda)
        withActiveGrazieConfiguration(grazieConfiguration) {
          requestAndCollect(pluginScope, chatTabEntity, grazieConfiguration)
        }
      }
    }
    AiChatType.NewProjectTemplate -> {
      requestWithProgress(pluginScope, chatTabEntity) {
        // Creates a new visible message and fills it through requestAiWithChatMessage.
        createNewVisibleMessage(pluginScope, chatTabEntity.chat, block = { requestAiWithChatMessage(pluginScope, chatTabEntity, it) })
      }
    }
    AiChatType.UnitTestGeneration -> requestWithProgress(pluginScope, chatTabEntity) {
      // The test suite is looked up by the chat's UID. If it is missing, the user gets
      // `TestSuiteNotFoundNotification` instead of a request.
      val testSuiteEntity = entity(TestSuiteEntity.aiChatIdAttr, chatTabEntity.chat.uid)
      if (testSuiteEntity == null) {
        logger.warn("TestSuiteEntity for chat with UID '${chatTabEntity.chat.uid}' not found")
        change(TestSuiteNotFoundNotification)
      } else {
        val testSuiteDocument = getOrCreateTestSuiteDocument(
          testSuiteEntity.uid,
          testSuiteEntity.snippet,
          testSuiteEntity.filename,
          testSuiteEntity.languageId,
          testSuiteEntity.mediaType,
        )
        // The test suite document is opened in the last focused window before the answer message
        // is created.
        val location = testSuiteDocument.document.location()
        navigate(
          location = location,
          showOpts = ShowOpts(opener = lastFocusedWindow()),
        )
        createNewVisibleMessage(
          pluginScope,
          chatTabEntity.chat,
          block = { RequestAiWithChatHistory(regeneration, chatTabEntity, testSuiteEntity, testSuiteDocument).invoke(this, it) },
        )
      }
    }
  }
}

/**
 * Runs [request] as a saga stored in [AiAssistantTabEntity.currentRequest] of [chatTabEntity], so it can be cancelled,
 * awaits it and reports a failure on the last chat message with meta.
 */
suspend fun requestWithProgress(
  pluginScope: PluginScope,
  chatTabEntity: AiAssistantTabEntity,
  request: suspend () -> Unit,
) {
  // Cancelling the old saga and storing the new one in one transaction keeps at most one running
  // request per tab and lets Stop find it.
  change {
    update(chatTabEntity) {
      chatTabEntity.currentRequest?.cancel()
      it[AiAssistantTabEntity.currentRequest] = pluginScope.saga(chatTabEntity, body = RequestWithProgressBody(request))
    }
  }

  // Awaits whatever saga the field holds at this point. A success or an empty field changes
  // nothing. A failure is logged and attached to the last component with meta, which is looked up
  // after the request ends and can be a message the request itself created.
  chatTabEntity.currentRequest?.await()?.exceptionOrNull()?.let { error ->
    logger.warn(error, "requestAndCollect failed")
    val lastMessageWithMeta = chatTabEntity.chat.lastMessageWithMeta()
    change {
      shared(ChatErrorMetaUpdate(lastMessageWithMeta, error))
    }
  }
}

internal suspend fun addMessagesToChat(prompt: Prompt, presentations: List<MessagePresentation>, chat: AiChatEntity) {
  // All messages are added in one transaction. presentations must have at least as many entries as
  // prompt.messages, because it is read by the message index.
  change {
    prompt.messages.forEachIndexed { idx, msg ->
      val content = when (msg) {
        is LLMChatSystemMessage -> msg.content
        is LLMChatUserMessage -> msg.content
        else -> {
          // Only system and user messages carry content here; any other role is logged and added
          // with empty content.
          logger.error { "Trying to add an unexpected message type to the chat: ${msg.role}" }
          ""
        }
      }

      val messagePresentation = presentations[idx]
      val messageUid = UID.random()
      when (messagePresentation) {
        // Hidden messages keep the prompt text as their chunk; the Plain and Markdown branches
        // below show the presentation text instead, which can differ from what the model receives.
        MessagePresentation.Hidden -> {
          val chunkedMessage = listOf(ChatMessageChunk.Text.Plain(content))
          shared(AddPlainTextMessage(msg, chunkedMessage, chat, messageUid))
        }
        is MessagePresentation.Text.Plain -> {
          val chunkedMessage = listOf(ChatMessageChunk.Text.Plain(messagePresentation.text))
          shared(AddPresentedPlainTextMessage(msg, chunkedMessage, chat, messageUid, messagePresentation))
        }
        is MessagePresentation.Text.Markdown -> {
          val chunkedMessage = listOf(ChatMessageChunk.Text.Markdown(messagePresentation.text))
          shared(AddPresentedMarkdownMessage(msg, chunkedMessage, chat, messageUid, messagePresentation))
        }
        is MessagePresentation.CodeSnippet -> {
          shared(AddCodeSnippetMessage(messagePresentation, chat, msg, messageUid))
        }
        is MessagePresentation.ExplainCommits -> {
          // Unlike the other branches, no message UID is passed here.
          shared(AddExplainCommitsMessage(messagePresentation, chat, msg))
        }
      }
    }
  }
}

/**
 * HTTP status errors get the title and description from toUserVisibleMessage; any other throwable
 * is shown as an unavailable server. originalContent keeps the error text and stack trace for
 * display.
 */
internal fun createChatErrorMessage(error: Throwable): ChatMessageMeta.Error {
  val (title: String, description: String) = if (error is HTTPStatusException) {
    val userVisibleMessage = error.toUserVisibleMessage()
    userVisibleMessage.title to userVisibleMessage.description
  }
  else {
    "Server is unavailable." to "Please check your network settings and try again."
  }

  val content = error.toString() + '\n' + error.stackTraceToString()

  return ChatMessageMeta.Error(
    title = title,
    description = description,
    originalContent = content
  )
}

/**
 * Rebuilds the message with the same role and new text; a function message keeps its function
 * name.
 */
internal fun LLMChatMessage.updateContent(newContent: String): LLMChatMessage = when (this) {
  is LLMChatUserMessage -> LLMChatUserMessage(newContent)
  is LLMChatSystemMessage -> LLMChatSystemMessage(newContent)
  is LLMChatAssistantMessage -> LLMChatAssistantMessage(newContent)
  is LLMChatFunctionMessage -> LLMChatFunctionMessage(functionName, newContent)
}

/**
 * Finds the [ChatMessageEntity] with [messageUid] in [parentChat] or creates it, runs [block] on it,
 * stores a failure of [block] as an error on the message and finally updates the message with its finished state.
 */
private suspend fun createNewVisibleMessage(
  pluginScope: PluginScope,
  parentChat: AiChatEntity,
  messageUid: UID = UID.random(),
  renderAsFinished: Boolean = false,
  block: suspend CoroutineScope.(ChatMessageEntity) -> Unit,
) {
  // Reuses a message that already has this UID; with the default random UID a new in-progress
  // assistant message is normally created.
  val chatPayloadComponentEntity = entity(ChatMessageEntity.messageUIDAttr, messageUid)
                                   ?: change {
                                     shared(CreateInProgressAssistantMessage(parentChat, messageUid))
                                   }
  // becomes true once [block] has completed
  var finished = renderAsFinished
  // A failure of block is stored as error meta on the message instead of being rethrown. With
  // renderAsFinished true, as in requestAndCollect, the message is still marked finished after a
  // failure; with false it stays unfinished.
  try {
    catching {
      coroutineScope { block(chatPayloadComponentEntity) }
      finished = true
    }.onFailure {
      change {
        shared(ApplyChatErrorMeta(chatPayloadComponentEntity, it))
      }
    }
  }
  finally {
    // passes the finished state to the message, also when this function is left with an exception
    pluginScope.changeAsync {
      shared(FinishVisibleMessage(chatPayloadComponentEntity, finished))
    }
  }
}

/**
 * Three fixed functions are always offered to the model; the QA service function is added only
 * when callQAServiceFunction returns one.
 */
internal fun collectChatFunctions(
  client: SuspendableAPIGatewayClient,
  chat: AiChatEntity,
  visibleMessage: ChatMessageEntity,
): List<AiFunction<*>> = buildList {
  add(getObject)
  add(getCurrentCode)
  add(getFile)
  callQAServiceFunction(client, chat, visibleMessage)?.let { add(it) }
}

/**
 * Requests an answer for the last [AiAssistantTabEntity.historyLength] messages of the chat of [assistantTabEntity]
 * and collects it into a new visible message.
 */
internal suspend fun requestAndCollect(
  pluginScope: PluginScope,
  assistantTabEntity: AiAssistantTabEntity,
  grazieConfiguration: GrazieCloudConfiguration,
) {
  val historyLength = assistantTabEntity.historyLength
  val chat = assistantTabEntity.chat
  // Sends only the most recent payload messages. With the historyLength of 15 set in
  // createAiAssistantTabEntity, a chat of 20 payload messages sends the last 15, and a shorter
  // chat sends all of them.
  val chatHistory = chat.history().takeLast(historyLength)
  withGrazieClient(grazieConfiguration) { client ->
    createNewVisibleMessage(
      pluginScope = pluginScope,
      parentChat = chat,
      renderAsFinished = true,
      block = RequestAndCollectAction(assistantTabEntity, chatHistory, client, chat)
    )
  }
}

/**
 * Uses two transactions: the first appends chunk to the message with messageId, and the second
 * stores the re-split chunks. Returns null when updateChunkMessage finds no message. The chunks
 * function runs between them because buildChunkedMessage opens transactions of its own.
 */
suspend fun updateMessageWithNewChunk(
  chunk: String,
  chat: AiChatEntity,
  messageId: UID,
  meta: ChangeScope.() -> ChatMessageMeta? = ChunkUpdateScope,
  chunks: suspend (ChatMessageEntity) -> List<ChatMessageChunk> = { buildChunkedMessage(it) },
): ChatMessageEntity? {
  val message = change {
    shared(chat.updateChunkMessage(messageId, meta, this, chunk))
  } ?: return null
  val chunkedContent = chunks(message)
  change {
    shared(message.applyChunkedContent(chunkedContent))
  }
  return message
}

/**
 * Extracts [ChatMessageChunk] from the content of the message. Modifies chunk snippets adding
 * the snippet from the message content
 */
internal suspend fun buildChunkedMessage(message: ChatMessageEntity): List<ChatMessageChunk> {
  // A message with null content is split as an empty string. Chunks keep the order of the
  // intermediate chunks.
  val content = message.message.content ?: ""
  val parentChat = message.parentChat
  return buildList {
    buildIntermediateChunks(content).forEach { chunk ->
      val snippet = when (chunk) {
                      is IntermediateChunk.MarkdownText -> ChatMessageChunk.Text.Markdown(chunk.content)
                      is IntermediateChunk.CodeSnippet -> {
                        // The snippet entity is created and its document filled in the same
                        // transaction. The chunk refers to the entity by its durable id, and a
                        // snippet whose entity is null is dropped.
                        val snippetEntity = change {
                          val snippetEntity = shared(BuildChunkedSnippetEntity(parentChat, chunk, message))
                          snippetEntity?.document?.mutate(this) { BuildChunkedSnippetContent(chunk)(it) }
                          snippetEntity
                        }
                          snippetEntity?.let { ChatMessageChunk.CodeSnippet(it.getRequired(Durable.id)) }
                      }
                    }?.let { add(it) }
    }
  }
}

/**
 * Base list for history, lookups and deletion: every component of the chat except snippet
 * attachments, oldest first.
 */
fun AiChatEntity.messages(): List<ChatComponentEntity> =
  entities(ChatComponentEntity.parentChatAttr, this@messages)
    .filterNot { it is ChatSnippetAttachmentEntity } // attachments are listed by attachedSnippets
    .sortedBy { it.time }

fun AiChatEntity.lastMessageWithMeta(): ChatMetaComponentEntity? =
  messages().filterIsInstance<ChatMetaComponentEntity>().lastOrNull()

/**
 * A null UID returns null without scanning; if several messages share the UID, the newest one is
 * returned.
 */
fun AiChatEntity.messageByUid(messageUID: UID?): ChatMessageEntity? = when (messageUID) {
  null -> null
  else -> messages().filterIsInstance<ChatMessageEntity>().lastOrNull { it.messageUID == messageUID }
}

/**
 * Only payload components count as history, so meta-only and other components are never sent to
 * the model.
 */
fun AiChatEntity.history(): List<LLMChatMessage> =
  messages().filterIsInstance<ChatPayloadComponentEntity>().map { it.message }

fun AiChatEntity.attachedSnippets(): List<ChatSnippetAttachmentEntity> =
  entities(ChatComponentEntity.parentChatAttr, this)
    .filterIsInstance<ChatSnippetAttachmentEntity>()
    .sortedBy { it.time }

private suspend fun AiChatEntity.deleteHistoryUntil(entity: ChatComponentEntity, inclusive: Boolean = true) {
  // takeLastWhile walks back from the newest message until it reaches entity. For messages A, B,
  // C, D and entity B, it deletes C and D, and then B when inclusive. If entity is not in the
  // list, every listed message is deleted.
  change {
    this@deleteHistoryUntil.messages()
      .takeLastWhile { it != entity }
      .forEach { delete(it) }

    if (inclusive) {
      delete(entity)
    }
  }
}

/**
 * Completed enables the create, docker, preview and hint options and marks the chunk finished;
 * InProgress enables file progress. Regeneration is allowed for Completed or Error unless
 * allowRegenerateButton overrides it.
 */
internal fun createOptions(
  state: AiAgentState<AiProject>,
  waitingForResponse: () -> Boolean,
  allowRegenerateButton: Boolean? = null,
  secondaryText: String? = null,
) = ChatMessageChunk.ProjectTemplateChunk.Options(
  allowCreateButton = state is AiAgentState.Completed,
  allowFileProgress = state is AiAgentState.InProgress,
  allowCreateInDockerButton = state is AiAgentState.Completed,
  allowFilePreview = state is AiAgentState.Completed,
  allowRegenerateButton = allowRegenerateButton ?: (state is AiAgentState.Completed || state is AiAgentState.Error),
  allowHintText = state is AiAgentState.Completed,
  finished = state is AiAgentState.Completed,
  infoText = if (!secondaryText.isNullOrBlank()) {
    // A non-blank secondaryText wins. Otherwise an InProgress state with no pending response shows
    // "Generation stopped", and any other case shows an empty string. waitingForResponse is called
    // only in that middle case.
    secondaryText
  } else if (state is AiAgentState.InProgress && !waitingForResponse()) {
    "Generation stopped"
  }
  else "",
)

fun ChangeScope.createAiAssistantTabEntity(chat: AiChatEntity): AiAssistantTabEntity {
  // Commands sent through sendChannel are read from receiveChannel by handleChatCommands.
  val (sendChannel, receiveChannel) = channels<AiChatCommand>(1024)

  // The shared tab entity is created in the shared part of the transaction, while the channels are
  // stored only on the local tab entity.
  val sharedTab = shared {
    new(AiAssistantSharedTabEntity::class) { CreateAiAssistantSharedTab(chat)(it) }
  }

  return new(AiAssistantTabEntity) {
    it[AiAssistantTabEntity.chat] = chat
    it[AiAssistantTabEntity.sharedTab] = sharedTab
    it[AiAssistantTabEntity.sendChannel] = sendChannel
    it[AiAssistantTabEntity.receiveChannel] = receiveChannel
    // A chat without a type gives the tab the Default type, matching requestAiWithChatHistory.
    it[AiAssistantTabEntity.chatType] = chat.type ?: AiChatType.Default
    it[AiAssistantTabEntity.historyLength] = 15
  }
}

/**
 * Opens the chat view at a fresh location for the given source and type. Returns the tab only when
 * navigation produces an AiAssistantTabEntity, and null otherwise.
 */
suspend fun navigateAndCreateNewChat(window: WindowEntity, targetTabGroup: TabGroupEntity?, source: AiChatSource, type: AiChatType): AiAssistantTabEntity? =
  navigate(
    AiChatViewType,
    AiChatLocation(null, source, type),
    ShowOpts(
      targetTabGroup = targetTabGroup,
      opener = window,
    )
  )?.userEntity as? AiAssistantTabEntity
