package fleet.ai.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.auth.pickAuthScreen
import fleet.ai.frontend.auth.showAiAuthErrorDialogIfNeeded
import fleet.authentication.AuthenticationActionId
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.HostDialogs
import fleet.frontend.layout.renderDialog
import kotlinx.coroutines.runBlocking
import noria.NoriaContext
import noria.model.ActionRegistry
import noria.model.buildAction
import noria.windowManagement.WindowManager
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class AuthScreensTest {
  init {
    TestHost.start()
  }

  /** Draws [content] headless as the plug-in's view and hands the scene to [check]. */
  private fun <T> drawn(content: @Composable NoriaContext.() -> Unit, check: (ImageComposeScene) -> T): T =
    ImageComposeScene(480, 640) {
      CompositionLocalProvider(LocalPluginScope provides TestHost.plugin.pluginScope) { NoriaContext.content() }
    }.let { scene ->
      try {
        scene.render()
        check(scene)
      } finally {
        scene.close()
      }
    }

  private fun SemanticsNode.texts(): List<Pair<String, SemanticsNode>> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text to this } + children.flatMap { it.texts() }

  private fun ImageComposeScene.texts() = semanticsOwners.flatMap { it.unmergedRootSemanticsNode.texts() }

  @Test
  fun `with nobody signed in the sign-in screen asks to log in and the button browses to the AI page`() {
    val texts = drawn({ pickAuthScreen() }) { scene ->
      val button = scene.texts().first { it.first == "Log In to JetBrains Account…" }.second.boundsInRoot.center
      scene.sendPointerEvent(PointerEventType.Press, Offset(button.x, button.y))
      scene.sendPointerEvent(PointerEventType.Release, Offset(button.x, button.y))
      scene.texts().map { it.first }
    }
    assertContains(texts, "Log in to use JetBrains AI.")
    assertContains(texts, "Generate commit messages")
    assertEquals("https://www.jetbrains.com/ai/", WindowManager.Default.openedUrls.last())
  }

  @Test
  fun `the auth error dialog shows the error and its default action performs the fix`() {
    var loggedIn = false
    ActionRegistry.register(buildAction(AuthenticationActionId.JBALogIn, "Log In") { callback { loggedIn = true } })
    assertTrue(runBlocking { showAiAuthErrorDialogIfNeeded() })
    val dialog = HostDialogs.shown.last() as AiAuthErrorDialog
    val texts = drawn({ renderDialog(dialog, TestHost.plugin.contributions.contributions) }) { scene -> scene.texts().map { it.first } }
    assertContains(texts, "Log in to JetBrains AI to continue")
    assertEquals(ConfirmDialogCommand.CLOSE, dialog.defaultAction!!())
    assertTrue(loggedIn)
  }
}
