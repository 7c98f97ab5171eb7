/*
 * Streams AI replies for unit test generation from a chat history and stores a test suite as a
 * workspace document. generateUnitTestsRequest first gets the cloud configuration. It then turns a
 * streaming LLM call into TestGenerationState values: one per text delta, an error state on
 * failure, and a completed state at the end. getOrCreateTestSuiteDocument reuses an entity found
 * by id and only builds a new document and entity when none exists.
 */
package fleet.ai.frontend.testspark.api

import ai.grazie.model.llm.chat.v5.LLMChatMessage
import andel.text.Text
import com.jetbrains.rhizomedb.entity
import fleet.ai.common.Prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withActiveGrazieConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.api.internal.AiStreamEvent
import fleet.ai.frontend.api.internal.callLLMWithFunctions
import fleet.ai.frontend.auth.showAiAuthErrorDialog
import fleet.api.resolveChild
import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.navigation.createDocument
import fleet.kernel.change
import fleet.kernel.shared
import fleet.kernel.withEntities
import fleet.util.UID
import fleet.util.logging.KLoggers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

private val logger = KLoggers.logger { }

suspend fun generateUnitTestsRequest(
  chatTab: AiAssistantTabEntity,
  history: List<LLMChatMessage>,
): Flow<TestGenerationState> = withEntities(chatTab) {
  val configuration = obtainGrazieCloudConfiguration()

  // On a failed configuration the auth error dialog is shown inside a change and the caller gets
  // an empty flow, so nothing is streamed.
  if (configuration is Result.Error) {
    change {
      showAiAuthErrorDialog(configuration.error)
    }
    return@withEntities emptyFlow()
  }

  withActiveGrazieConfiguration(configuration.unwrap()) {
    withGrazieClient(configuration.unwrap()) { aiClient ->
      flow {
        // The whole chat history is sent unchanged as the prompt messages, with the actions model.
        val prompt = Prompt(
          model = actionsSmartLlmModel,
          messages = history
        )
        callLLMWithFunctions(
          aiClient = aiClient,
          prompt = prompt,
          chatId = chatTab.chat.uid,
          reporter = AiReports.Chat(chatTab.chat.source)
        ).onCompletion {
          // Emits a final state flagged as completed when the LLM stream ends.
          emit(TestGenerationState(completed = true))
        }.catch { err ->
          logger.error(err)
          emit(
            TestGenerationState(
              error = "Got some unexpected error while requesting AI"
            )
          )
        }.collect {
          // Only AiMessage events are forwarded, each as a state holding just that message text.
          when (it) {
            is AiStreamEvent.AiMessage -> {
              emit(TestGenerationState(delta = it.message))
            }
            else -> error("Unexpected message")
          }
        }
      }
    }
  }
}

suspend fun getOrCreateTestSuiteDocument(
  testSuiteEntityId: UID,
  initialContent: String,
  filename: String,
  languageId: LanguageId?,
  mediaType: MediaType?
): TestSuiteDocumentEntity {
  // The lookup by test suite id runs first, and the change block below runs only when it yields
  // null.
  return TestSuiteDocumentEntity.testSuiteEntityIdAttr.entity(testSuiteEntityId)
    ?: change {
      // Only the first shared workspace root is used; with no root the location stays null and the
      // document is created without one.
      val rootAddress = SharedWorkspaceRootEntity.all().firstOrNull()?.dirAddress
      val locator = rootAddress?.resolveChild(filename)

      val location = locator?.let { DocumentLocation(address = it, exists = true) }

      shared {
        val document = createDocument(
          text = Text.makeText(initialContent),
          lineSeparator = false,
          languageId = languageId,
          mediaType = mediaType,
          documentLocation = location
        )
        // Stores the test suite id with the document, so a later call with the same id finds this
        // entity through the lookup above.
        new(TestSuiteDocumentEntity) {
          it[TestSuiteDocumentEntity.documentAttr] = document
          it[TestSuiteDocumentEntity.testSuiteEntityIdAttr] = testSuiteEntityId
        }
      }
    }
}
