/*
 * Checks the layer below the editor UI: authentication statuses and the errors made from them, the
 * TbaTokenResult parser, the commit message engine on a real git repository, the keep-alive
 * document cache, search by meaning and text search, the enterprise machine config updater, and
 * the get_object functions. The constructor starts the test host. No user is signed in, so
 * requests that need a configuration end with the log-in error. Each test builds its own files
 * under the test host's workspace, so tests do not share files.
 */
package fleet.ai.frontend

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import fleet.ai.common.prompt
import fleet.ai.common.prompts.actionsCheapLlmModel
import fleet.ai.common.user
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.requestLlmSync
import fleet.ai.frontend.api.cloud.AiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.obtainAiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.toError
import fleet.ai.frontend.auth.AuthenticationActionIds
import fleet.ai.frontend.auth.enterprise.TbaTokenResult
import fleet.ai.frontend.auth.enterprise.TbeMachineConfigProviderEntity
import fleet.ai.frontend.auth.enterprise.TbeSettings
import fleet.ai.frontend.auth.enterprise.TbeSettingsProviderEntity
import fleet.ai.frontend.providers.FleetTextSearchProvider
import fleet.ai.frontend.providers.document.DocumentCacheEntity
import fleet.ai.frontend.providers.document.openTextDocumentKeepAlive
import fleet.ai.frontend.vcs.VcsCodeEngine
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.authentication.AuthenticationActionId
import fleet.git.frontend.RepositoryEntity
import fleet.frontend.ui.gotoPanel.EmbeddingSearchExtensionEntity
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.io.File
import java.io.IOException
import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds

class ModelLayerTest {
  init {
    TestHost.start()
  }

  @Test
  fun `nobody signed in stops the licence check with the log-in fix`() {
    // With nobody signed in, the status is NoAuthentication.
    assertEquals(AiCloudAuthenticationStatus.NoAuthentication, obtainAiCloudAuthenticationStatus())
    // The cast fails the test if the error is not an AiAuthenticationError.
    val error = assertIs<Result.Error<*>>(obtainGrazieCloudConfiguration()).error as fleet.ai.frontend.api.cloud.AiAuthenticationError
    assertEquals("Log in to JetBrains AI to continue", error.message)
    // The error's suggested action triggers the log-in action.
    assertEquals(AuthenticationActionId.JBALogIn, error.fix?.trigger)
  }

  @Test
  fun `a request to the LLM stops at the licence check`() = runBlocking {
    val result = requestLlmSync(prompt(actionsCheapLlmModel) { user("hi") })
    // The request returns a failed result that carries the same log-in message as the
    // authentication error.
    assertEquals("Log in to JetBrains AI to continue", result.exceptionOrNull()?.message)
  }

  @Test
  fun `toError gives each status its message and fix`() {
    // An expired Pro licence points the user at managing licences.
    assertEquals(AuthenticationActionId.JBAManageLicenses,
                 AiCloudAuthenticationStatus.Authenticated.Pro.Expired(token(), license()).toError()?.fix?.trigger)
    // Waiting for a token points the user at activating the licence.
    assertEquals(AuthenticationActionIds.activateLicense,
                 AiCloudAuthenticationStatus.Authenticated.WaitingForToken.toError()?.fix?.trigger)
    // The double bang fails the test if a Prohibited status gives no error.
    val prohibited = AiCloudAuthenticationStatus.Authenticated.Enterprise.Prohibited("ACME").toError()!!
    assertEquals("JetBrains AI is prohibited by your organization", prohibited.message)
    // A prohibition offers no action to take.
    assertNull(prohibited.fix)
    // An active trial is not an error, so toError gives null.
    assertNull(AiCloudAuthenticationStatus.Authenticated.Trial.Active(token(), license()).toError())
  }

  @Test
  fun `TbaTokenResult parse tells a token from each error kind`() {
    // A success carrying a token, an expiry in epoch seconds, and extra headers that include an
    // Authorization entry.
    val success = TbaTokenResult.parse(
      """{"type":"success","accessToken":"abc","expires_at":1700000000,"additionalHeaders":{"X-Org":"acme","Authorization":"no"}}"""
    )
    val token = assertIs<TbaTokenResult.Success>(success).token
    assertEquals("abc", token.accessToken)
    assertEquals(Instant.ofEpochSecond(1700000000), token.expiresAt)
    // Only X-Org survives among the additional headers; the Authorization entry is dropped.
    assertEquals(mapOf("X-Org" to "acme"), token.additionalHeaders)

    // Blank input counts as a generic error, while text that is not JSON counts as malformed.
    assertIs<TbaTokenResult.Failure.GenericError>(TbaTokenResult.parse("  "))
    assertIs<TbaTokenResult.Failure.MalformedResponse>(TbaTokenResult.parse("{not json"))
    // A success with no accessToken fails validation.
    assertIs<TbaTokenResult.Failure.ValidationError>(TbaTokenResult.parse("""{"type":"success","expires_at":1}"""))
    // OTHER_ERROR becomes LoginRequired when its message is about resolving the enterprise
    // account; with any other message, such as "boom", it stays generic.
    assertIs<TbaTokenResult.Failure.LoginRequired>(
      TbaTokenResult.parse("""{"type":"error","error":"OTHER_ERROR","message":"Failed to resolve Enterprise Account x"}"""))
    assertIs<TbaTokenResult.Failure.GenericError>(TbaTokenResult.parse("""{"type":"error","error":"OTHER_ERROR","message":"boom"}"""))
    assertIs<TbaTokenResult.Failure.LoginRequired>(TbaTokenResult.parse("""{"type":"error","error":"LOGIN_REQUIRED"}"""))
    assertIs<TbaTokenResult.Failure.NetworkError>(TbaTokenResult.parse("""{"type":"error","error":"CONNECTION_ERROR"}"""))
    // An error without an error kind fails validation.
    assertIs<TbaTokenResult.Failure.ValidationError>(TbaTokenResult.parse("""{"type":"error"}"""))
  }

  @Test
  fun `commit message engine reads the staged diff of a repository`() = runBlocking {
    val dir = File(TestHost.workspace, "repo").apply { mkdirs() }
    // Identity is passed with -c so the commit works without a global git identity. Output and
    // exit codes are not checked.
    fun git(vararg args: String) = ProcessBuilder(listOf("git", "-c", "user.name=t", "-c", "user.email=t@t") + args)
      .directory(dir).redirectErrorStream(true).start().waitFor()
    git("init", "-q")
    // One line is committed, then a second line is staged, so the staged diff holds exactly "+two
    // added line".
    File(dir, "a.txt").writeText("one\n")
    git("add", "a.txt")
    git("commit", "-q", "-m", "first")
    File(dir, "a.txt").writeText("one\ntwo added line\n")
    git("add", "a.txt")
    // The repository is found through its worktree path.
    val repository = change { new(RepositoryEntity) { it[RepositoryEntity.WorktreePath] = dir.path } }

    val message = VcsCodeEngine(SuspendableAPIGatewayClient("http://localhost"))
      .generateCommitMessage.generate(repository).toList().joinToString("")

    // The added line appearing in the message shows the staged diff went into the request.
    assertContains(message, "+two added line")
  }

  @Test
  fun `keep-alive worker deletes a cached document nobody touches`() = runBlocking<Unit> {
    val file = File(TestHost.workspace, "cached.txt").apply { writeText("text") }
    // The document is kept alive for 300 ms after its last use.
    val document = openTextDocumentKeepAlive(FileAddress.local(file), 300.milliseconds)
    assertEquals("text", document.text.charSequence().toString())
    // The open creates exactly one cache entry for this file.
    val entry = DocumentCacheEntity.all().single { it.fileAddress == FileAddress.local(file) }
    assertTrue(entry.exists())
    // Polls every 50 ms, for at most five seconds, until the worker deletes the untouched entry.
    withTimeout(5000) { while (entry.exists()) delay(50) }
    assertFalse(entry.exists())
    // Opening a file that does not exist is caught with runCatching inside an async on the Default
    // dispatcher.
    val missing = CoroutineScope(Dispatchers.Default).async { runCatching { openTextDocumentKeepAlive(FileAddress.local(File(file.parentFile, "missing.txt")), 300.milliseconds) } }
    // The failure surfaces as an IOException.
    assertIs<IOException>(withTimeout(5000) { missing.await() }.exceptionOrNull())
  }

  @Test
  fun `the go-to panel's search by meaning finds a file that shares no word with the query`() = runBlocking {
    // The car notes share no word with the query "automobile repair", and the shopping list is the
    // unrelated file.
    val car = File(TestHost.workspace, "notes/car.txt").apply { parentFile.mkdirs(); writeText("The brakes squeal and the engine needs an oil change.") }
    File(TestHost.workspace, "notes/shopping.txt").writeText("Buy bread, milk and eggs.")
    // Waits for the go-to panel's embedding search extension to be registered.
    val searchApi = withTimeout(5000) { waitForNotNull { byEntityType(EmbeddingSearchExtensionEntity::class).singleOrNull() } }.searchApi
    // A limit of 1 must yield the car file alone.
    assertEquals(listOf(FileAddress.local(car)), searchApi.search("automobile repair", 1))
  }

  @Test
  fun `text search everywhere answers with the matches of the workspace's files`() = runBlocking {
    // needle42 sits on the second line.
    val file = File(TestHost.workspace, "search/Found.kt").apply { parentFile.mkdirs(); writeText("val a = 1\nval needle42 = 2\n") }
    val plain = FleetTextSearchProvider.Plain(HostId.local).searchEverywhere("needle42").toList()
    // Line numbers count from zero, and start is the offset in the whole file: "val a = 1\n" is 10
    // characters and needle42 starts 4 characters into the next line, so 10 + 4 = 14.
    assertEquals(listOf(Triple(file.canonicalPath, 1, 14L)), plain.map { Triple(it.path.toFile().canonicalPath, it.lineNumber, it.start) })
    val regex = FleetTextSearchProvider.Regex(HostId.local).searchEverywhere(Regex("needle4[0-9]")).toList()
    // The regex search gives the same matches, in the same order, as the plain search.
    assertEquals(plain, regex)
  }

  @Test
  fun `the machine config updater publishes a good config file and null for a bad one`() = runBlocking {
    // The cast exposes the settings flow so the test can point it at each config file in turn.
    val settings = TbeSettingsProviderEntity.single().settingsState as MutableStateFlow<TbeSettings?>
    val provider = withTimeout(5000) { waitForNotNull { TbeMachineConfigProviderEntity.singleOrNull() } }
    val dir = File(TestHost.workspace, "tbe").apply { mkdirs() }
    // Writes the file unless the content is null, points the settings at it, and waits for the
    // first published config whose nullness matches a "bad" name. Good and bad files alternate
    // below, so a wait can never be met by the previous file's config.
    suspend fun read(name: String, content: String?): String? {
      val file = File(dir, name).apply { content?.let { writeText(it) } }
      settings.value = TbeSettings(file.path)
      return withTimeout(5000) { provider.machineConfigState.first { (it == null) == name.startsWith("bad") }?.tbeServerUrl }
    }
    assertEquals("https://tbe.example.com", read("good1.json", """{"tbeServerUrl":"https://tbe.example.com"}"""))
    // Plain http is rejected for a remote host, while the next file shows that http on localhost
    // is accepted.
    assertNull(read("bad-http.json", """{"tbeServerUrl":"http://tbe.example.com"}"""))
    assertEquals("http://localhost:8080", read("good2.json", """{"tbeServerUrl":"http://localhost:8080"}"""))
    assertNull(read("bad-json.json", "{not json"))
    assertEquals("https://other.example.com", read("good3.json", """{"tbeServerUrl":"https://other.example.com"}"""))
    // A missing file also publishes null.
    assertNull(read("bad-missing.json", null))
  }

  @Test
  fun `get_object gives the declaration of a name, and the class when a function of its name is asked for, and get_object_mentions the lines that hold it`() = runBlocking {
    val file = File(TestHost.workspace, "Greeter.kt")
    file.writeText("class Greeter {\n  val name = \"World\"\n\n  fun greet(who: String): String {\n    return \"Hello, \$who\"\n  }\n}\n")
    // The file is opened in a visible editor before the functions are asked about it.
    fleet.frontend.editor.openVisibleEditor(FileAddress.local(file))
    val getObject = fleet.ai.frontend.functions.getObject
    // Asking for greet as a FUNCTION returns its full text under "Object content:".
    val greet = getObject.function(fleet.ai.frontend.functions.AiGetObjectArguments(mapOf("entityName" to "greet", "entityType" to "FUNCTION")))
    assertContains(greet, "Object content:\nfun greet(who: String): String {\n    return \"Hello, \$who\"\n  }\n")
    // Asking for "Greeter" as a FUNCTION gives the class that has that name.
    val greeter = getObject.function(fleet.ai.frontend.functions.AiGetObjectArguments(mapOf("entityName" to "Greeter", "entityType" to "FUNCTION")))
    assertContains(greeter, "Object content:\nclass Greeter {\n")
    val mentions = fleet.ai.frontend.functions.unused.getObjectMentions.function(fleet.ai.frontend.functions.unused.AiGetObjectMentionsArguments(mapOf("regExpPattern" to "fun greet")))
    // The match reports the file path, then the matched line without its leading indentation.
    assertContains(mentions, "/Greeter.kt\nMatched Line Content:\n\"fun greet(who: String): String {\"")
  }

  /**
   * Token tied to localhost, used only to build statuses for toError.
   */
  private fun token() = fleet.ai.frontend.api.cloud.UrlTiedGrazieToken(fleet.ai.frontend.api.cloud.GrazieToken("t"), "http://localhost")

  /**
   * Licence data used only to build statuses for toError; none of its fields are checked.
   */
  private fun license() = fleet.common.license.ProductLicenseData("", "", "", "", "", false, "", "", 1, false,
                                                                  fleet.dock.connectors.ProductData("AIP", null, null, null, emptyMap()))
}
