/*
 * Tests of the AI plug-in's sign-in and licence screens, run against the shared TestHost that the
 * init block starts. Screens are drawn headless through drawn, which renders one frame inside the
 * plug-in's scope and then hands the scene to a check. The real log-in is replaced by registering
 * an action under the log-in id whose callback completes a deferred or sets a flag, so a test can
 * see that a button or action reached it. Dialogs are read back from HostDialogs.shown, whose last
 * entry is the one most recently shown.
 */
package fleet.ai.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import com.jetbrains.rhizomedb.entitiesOfClass
import fleet.ai.frontend.api.internal.AiChatViewType
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.auth.AuthenticationActionIds
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.ai.frontend.view.aiAssistantTool
import fleet.ai.frontend.auth.showAiAuthErrorDialogIfNeeded
import fleet.ai.frontend.auth.showLicenseExpiredDialog
import fleet.ai.frontend.auth.showAiAuthErrorDialog
import fleet.ai.frontend.api.cloud.AiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.toError
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.authentication.AuthenticationActionId
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ensureWindow
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.change
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.HostDialogs
import fleet.frontend.layout.renderDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ActionRegistry
import noria.model.performAction
import noria.model.buildAction
import noria.windowManagement.WindowManager
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class AuthScreensTest {
  /**
   * Starts the host as the test instance is built, before any test body touches entities, actions
   * or windows.
   */
  init {
    TestHost.start()
  }

  /** Draws [content] headless as the plug-in's view and hands the scene to [check]. */
  private fun <T> drawn(content: @Composable NoriaContext.() -> Unit, check: (ImageComposeScene) -> T): T =
    ImageComposeScene(480, 640) {
      // Composables that read LocalPluginScope find the test plug-in's scope rather than no scope
      // at all.
      CompositionLocalProvider(LocalPluginScope provides TestHost.plugin.pluginScope) { NoriaContext.content() }
    }.let { scene ->
      try {
        // One frame is rendered first so the scene has laid-out nodes for check to click and read.
        scene.render()
        check(scene)
      } finally {
        // Closing in finally releases the scene even when an assertion inside check throws.
        scene.close()
      }
    }

  @Test
  fun `with nobody signed in the chat tool of an empty chat shows the sign-in screen and its button starts the log-in`() {
    // The window is made inside a change transaction; the !! fails the test at once if no chat tab
    // is created.
    val tab = runBlocking { navigateAndCreateNewChat(change { ensureWindow() }, null, AiChatSource.User, AiChatType.Default)!! }
    // The click's action may complete after drawn returns, so the test waits on this deferred
    // instead of a flag.
    val loggingIn = kotlinx.coroutines.CompletableDeferred<Unit>()
    // Replaces the log-in action so that clicking the sign-in button only completes loggingIn.
    ActionRegistry.register(buildAction(AuthenticationActionId.JBALogIn, "Log In") { callback { loggingIn.complete(Unit) } })
    // Texts are read after the click, from the same scene.
    val texts = drawn({ aiAssistantTool(tab) }) { scene ->
      scene.click("Log In to JetBrains Account…")
      scene.texts().map { it.first }
    }
    assertContains(texts, "Log in to use JetBrains AI.")
    assertContains(texts, "Generate commit messages")
    // The 5000 ms limit fails the test instead of hanging it if the button never performs the
    // log-in action.
    runBlocking { withTimeout(5000) { loggingIn.await() } }
  }

  @Test
  fun `the auth error dialog shows the error, and its drawn fix runs in the window's context and closes it`() {
    // With nobody signed in, the call must show a dialog and report true.
    assertTrue(runBlocking { showAiAuthErrorDialogIfNeeded() })
    val texts = drawn({ renderDialog(HostDialogs.shown.last(), TestHost.plugin.contributions.contributions) }) { scene -> scene.texts().map { it.first } }
    assertContains(texts, "Log in to JetBrains AI to continue")
    // Each pair holds a way to show a dialog in a ChangeScope and the address its fix button must
    // open.
    val fixes = listOf<Pair<(ChangeScope) -> Unit, String>>(
      { it: ChangeScope -> it.showAiAuthErrorDialog(AiCloudAuthenticationStatus.InternalError.toError()!!) } to "https://support.vendor.example/hc/en-us/requests/new?ticket_form_id=6968654445330",
      { it: ChangeScope -> it.showLicenseExpiredDialog() } to "https://www.vendor.example/shop/buy?item=P:N:AIP",
    )
    for ((show, url) in fixes) {
      // The dialog entity is created inside a transaction, so it shows up as the last entry of
      // HostDialogs.shown.
      change { show(this) }
      val dialog = HostDialogs.shown.last() as AiAuthErrorDialog
      // Clicks the button labelled with the dialog's fix text; fix!! fails the test if the error
      // has no fix.
      drawn({ renderDialog(dialog, TestHost.plugin.contributions.contributions) }) { scene -> scene.click(dialog.error.fix!!.text) }
      assertEquals(url, WindowManager.Default.openedUrls.last())
      // The fix also closes the dialog, so its entity no longer exists afterwards.
      assertFalse(dialog.exists())
    }
  }

  @Test
  fun `the log-in action is named after the fix and performs it`() {
    var loggedIn = false
    ActionRegistry.register(buildAction(AuthenticationActionId.JBALogIn, "Log In") { callback { loggedIn = true } })
    // Presenting the log-in-or-register trigger with an empty context gives the name that the
    // registered log-in action carries.
    val presented = ActionRegistry.find(AiActions.LogInOrRegister.trigger)!!.present(ActionContext.Empty)
    assertEquals("Log In", presented.name)
    // performAction returns true only when an action was performed, so the flag check below shows
    // it was the registered one.
    assertTrue(performAction(ActionContext.Empty, AiActions.LogInOrRegister.trigger))
    assertTrue(loggedIn)
  }

  @Test
  fun `activating a licence opens a chat view in the window`() = runBlocking {
    val window = change { ensureWindow() }
    // The window is put in the context so that activating the licence knows where to open the
    // chat.
    assertTrue(performAction(ActionContext.Empty.put(FleetDataKeys.window, window), AuthenticationActionIds.activateLicense))
    withTimeout(5000) {
      // Polls every 20 ms for a chat view in that window; the timeout fails the test after 5000
      // ms.
      while (entitiesOfClass(ViewEntity::class).none { it.viewType.id == AiChatViewType.id && it.window == window }) delay(20)
    }
  }
}
