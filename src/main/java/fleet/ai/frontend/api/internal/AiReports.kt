/*
 * Declares the AI plug-in's usage events and the helpers that emit them. Every reporter goes
 * through the private log helper, which builds an event id from a descriptor's eventId plus an
 * optional suffix and attaches key/value data. Chat subclasses can swap the prefix by overriding
 * descriptor, and editor reporters put their feature name into the suffix.
 */
package fleet.ai.frontend.api.internal

import fleet.common.fus.EventLogEvent
import fleet.common.fus.EventLogGroup
import fleet.common.fus.eventLogGroup
import fleet.dock.connectors.fus.FusApiKind
import fleet.kernel.plugins.ContributionScope
import fleet.util.UID

/**
 * Registers AiEventGroup and AiFeaturesEventGroup, the only two groups that the events below log
 * into, with the Main API kind.
 */
fun ContributionScope.registerFileTypesReporting() {
  eventLogGroup(AiReports::AiEventGroup, FusApiKind.Main)
  eventLogGroup(AiReports::AiFeaturesEventGroup, FusApiKind.Main)
}

/**
 * The plug-in's usage events: each is logged to the host's usage statistics.
 */
object AiReports {
  val AiEventGroup = EventLogGroup("fleet.ai", 1)
  val AiFeaturesEventGroup = EventLogGroup("fleet.ai.features", 1)

  val obtainGrazieTokenSuccessfully = EventLogEvent(AiEventGroup, "obtain.token.success")

  /** What an event tells, named by its id. */
  open class AiEventDescriptor(val eventId: String) {
    // The companion is itself a descriptor with id "ai.event", so the bare class name can be
    // passed as an AiEventDescriptor.
    companion object : AiEventDescriptor("ai.event")
  }

  object AiChatEventDescriptor : AiEventDescriptor("chat")
  object ChatToolEventDescriptor : AiEventDescriptor("chat.tool")
  object AiEditorFeatureEventDescriptor : AiEventDescriptor("editor.feature")
  object AiCompletionAcceptDescriptor : AiEventDescriptor("completion.accept")
  object AiCompletionDeclineDescriptor : AiEventDescriptor("completion.decline")
  object AiPromptSentEventDescriptor : AiEventDescriptor("prompt.sent")
  object AiResponseStartedEventDescriptor : AiEventDescriptor("response.started")
  object ResponseReceivedEventDescriptor : AiEventDescriptor("response.received")
  object AiTerminalHelpEventDescriptor : AiEventDescriptor("terminal.help")

  /**
   * Joins the id and suffix with ".", dropping a null suffix: ResponseReceivedEventDescriptor with
   * null gives "response.received", and Chat.logNew gives "chat.new". If a key repeats, mapOf
   * keeps its last value.
   */
  private fun log(group: EventLogGroup, descriptor: AiEventDescriptor, event: String?, vararg data: Pair<String, Any?>) =
    fleet.common.log(EventLogEvent(group, listOfNotNull(descriptor.eventId, event).joinToString("."), mapOf(*data)))

  /** The requests of a chat opened from [source]. */
  open class Chat(val source: AiChatSource) {
    open val descriptor: AiEventDescriptor get() = AiChatEventDescriptor

    /**
     * Reads the overridable descriptor, so a ChatSummary logs "chat.tool.new".
     */
    fun logNew(chatId: UID) = log(AiEventGroup, descriptor, "new", "chat" to chatId.id, "source" to source.name)

    /**
     * The descriptor is fixed, so this id is "prompt.sent" in every subclass. A null chatId is
     * logged as a null "chat" value.
     */
    fun logPromptSent(chatId: UID?) = log(AiEventGroup, AiPromptSentEventDescriptor, null, "chat" to chatId?.id, "source" to source.name)

    fun logResponseReceived(chatId: UID?) =
      log(AiEventGroup, ResponseReceivedEventDescriptor, null, "chat" to chatId?.id, "source" to source.name)
  }

  /** The request that names a chat. */
  class ChatSummary(source: AiChatSource) : Chat(source) {
    override val descriptor: AiEventDescriptor get() = ChatToolEventDescriptor
  }

  /** A feature that writes into the editor, reported by its session. */
  abstract class AiEditorReporter(val feature: String, val languageId: String?) {
    /**
     * InlinePrompt logs "editor.feature.inline.prompt.new". Only this call records the language,
     * which may be null.
     */
    fun logNew(session: UID) = log(AiFeaturesEventGroup, AiEditorFeatureEventDescriptor, "$feature.new", "session" to session.id, "language" to languageId)

    fun logClose(session: UID) = log(AiFeaturesEventGroup, AiEditorFeatureEventDescriptor, "$feature.close", "session" to session.id)

    /**
     * Uses the completion-decline prefix, giving "completion.decline.inline.prompt.decline" for
     * InlinePrompt.
     */
    fun logDecline(session: UID) = log(AiFeaturesEventGroup, AiCompletionDeclineDescriptor, "$feature.decline", "session" to session.id)
  }

  class InlinePrompt(languageId: String?) : AiEditorReporter("inline.prompt", languageId)

  class GenerateDocumentation(languageId: String?) : AiEditorReporter("generate.documentation", languageId)

  object TerminalHelp {
    fun logNew(runId: UID) = log(AiFeaturesEventGroup, AiTerminalHelpEventDescriptor, "new", "run" to runId.id)

    fun logStop(runId: UID) = log(AiFeaturesEventGroup, AiTerminalHelpEventDescriptor, "stop", "run" to runId.id)
  }

  object navigateToLink {
    /**
     * The inner call resolves to AiReports.log because this object's own log takes three
     * parameters. It logs "chat.link".
     */
    fun log(sessionId: String, source: AiChatSource, isDocumentationLink: Boolean) =
      log(AiEventGroup, AiChatEventDescriptor, "link", "session" to sessionId, "source" to source.name, "documentation" to isDocumentationLink)
  }
}
