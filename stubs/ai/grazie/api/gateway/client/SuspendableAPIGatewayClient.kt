// Stand-in for the LLM service client (ai.grazie.api.gateway.client): chat answered from the request alone; sign-in, access and quota always refused.
package ai.grazie.api.gateway.client

import ai.grazie.model.auth.GrazieUserState
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.qa.QADocument
import ai.grazie.quota.Quota
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/** A client for the service at [serverUrl]; [token] and [headers] are what requests would carry. */
class SuspendableAPIGatewayClient(
  val serverUrl: String,
  val token: String? = null,
  val headers: Map<String, String> = emptyMap(),
) {
  private val llm = LLMAPI(serverUrl)

  fun llm(): LLMAPI = llm
  fun auth(): AuthAPI = AuthAPI
  fun quota(): QuotaAPI = QuotaAPI
  fun qa(): QAAPI = QAAPI
  fun tasksWithStreamData(): TasksWithStreamData = TasksWithStreamData(llm)

  /** Nobody is signed in and no licence is held, so the service never registers, verifies or grants access. */
  object AuthAPI {
    class AccessResult(val token: String)

    suspend fun userInfo(jwt: String?): GrazieUserState = throw HTTPStatusException.Unauthorized("Not signed in")
    suspend fun register(jwt: String?): GrazieUserState = throw HTTPStatusException.Unauthorized("Not signed in")
    suspend fun getAccess(jwt: String?, licenseId: String?): AccessResult = throw HTTPStatusException.Unauthorized("No licence")
    suspend fun verify(): Timestamp? = null
    suspend fun refresh(): String? = null
  }

  object QuotaAPI {
    suspend fun get(): Quota = throw HTTPStatusException.Unauthorized("No licence")
  }

  /** No documentation index can be had here, so a search finds nothing. */
  object QAAPI {
    suspend fun search(query: String, limit: Int = 5): List<QADocument> = emptyList()
  }
}

/** The service's task endpoint the feature classes stream from: a chat whose text comes back in chunks. */
class TasksWithStreamData internal constructor(private val llm: LLMAPI) {
  fun stream(messages: List<LLMChatMessage>, profile: LLMProfileID = OpenAIProfileIDs.Chat.gPT4o): Flow<String> =
    llm.chat(LLMChatRequest(profile, messages)).filterIsInstance<LLMStreamEvent.Text>().map { it.content }
}
