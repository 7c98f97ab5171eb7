package fleet.example

import andel.editor.SimpleEditorState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiChatViewType
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.ai.frontend.api.internal.ChatMetaComponentEntity
import fleet.ai.frontend.api.internal.messages
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.view.aiAssistantTool
import fleet.ai.frontend.view.sendMessageToChat
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.layout.HostDialogs
import fleet.frontend.layout.ensureWindow
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.notifications.HostNotifications
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.events.HandlerScope
import noria.windowManagement.WindowManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.skia.Image
import org.jetbrains.skia.EncodedImageFormat
import java.io.File

/** The chat tab focused last. */
private fun lastChatTab(): AiAssistantTabEntity? = lastFocusedView(AiChatViewType)?.userEntity as? AiAssistantTabEntity

/** The chat tab focused last; the host opens the AI chat tool window when there is none. */
private suspend fun focusedTab(): AiAssistantTabEntity? =
  lastChatTab()
  ?: navigateAndCreateNewChat(change { ensureWindow() }, null, AiChatSource.User, AiChatType.Default)

/** `chat TEXT`: types TEXT into the focused chat's input and sends it, as the send button does. */
suspend fun sendChat(pluginScope: PluginScope, text: String) {
  if (text.isEmpty()) return println("Usage: chat TEXT")
  val tab = focusedTab() ?: return println("No chat can be opened")
  HandlerScope.sendMessageToChat(pluginScope, StateCell(TextInputData(SimpleEditorState(andel.text.Text(text)))), tab)
  println("Sent to the chat")
}

/** `show`: prints the focused chat, the focused editor's text and what the host was asked to show. */
fun show() {
  val tab = lastChatTab()
  println("Chat: " + (tab?.chat?.name ?: "none"))
  tab?.chat?.messages()?.forEach { message ->
    val role = (message as? ChatMessageEntity)?.message?.role?.name ?: "Agent"
    val chunks = (message as? ChatMessageEntity)?.chunkedContent ?: (message as? ChatAgentMessageEntity)?.chunkedContent
    println("  [$role]${if (message.hidden) " (hidden)" else ""} ${chunks ?: (message as? ChatMessageEntity)?.message?.content}")
    (message as? ChatMetaComponentEntity)?.meta?.let { println("    meta: $it") }
  }
  val editor = EditorLayoutEntity.all().maxByOrNull { it.userActionTimestamp?.second ?: 0 }?.editor
  println("Editor: " + (editor?.document?.text?.charSequence()?.toString() ?: "none"))
  HostDialogs.shown.forEach { println("Dialog: " + ((it as? AiAuthErrorDialog)?.error?.message ?: it.toString())) }
  HostNotifications.shown.forEach { println("Notification: ${it.title}") }
  WindowManager.Default.openedUrls.forEach { println("Opened URL: $it") }
}

/** `render FILE.png`: draws the focused AI chat tool window to a PNG. */
suspend fun render(pluginScope: PluginScope, path: String) {
  if (path.isEmpty()) return println("Usage: render FILE.png")
  if (path.substringBefore(' ') == "editor") return renderEditor(pluginScope, path.substringAfter(' ', "").trim())
  val tab = focusedTab() ?: return println("No chat can be opened")
  val scene = ImageComposeScene(480, 720) {
    CompositionLocalProvider(LocalPluginScope provides pluginScope) { NoriaContext.aiAssistantTool(tab) }
  }
  val image = try { scene.settledImage() } finally { scene.close() }
  File(path).writeBytes(image.encodeToData(EncodedImageFormat.PNG)!!.bytes)
  println("Drew the chat to $path")
}

/** Draws frames as a window does until what it shows settles (what its drawing starts, as a snippet's editor, lands), at most ten. */
suspend fun ImageComposeScene.settledImage(): Image {
  var image = render()
  var frames = 1
  while (frames++ < 10 && withTimeoutOrNull(300) { while (!hasInvalidations()) delay(20) } != null) image = render()
  return image
}

/** The list the host shows for the user to pick from, until `choose` answers it. */
@Volatile private var shownList: CompletableDeferred<Int?>? = null

/** Prints a list the host shows (the go-to panel) and waits for `choose N`. */
suspend fun pickFromList(title: String, items: List<String>): Int? {
  println("$title:")
  items.forEachIndexed { i, item -> println("  ${i + 1}. $item") }
  if (items.isEmpty()) println("  (none)")
  println("Choose one with `choose N` (or `choose` to close the list)")
  return CompletableDeferred<Int?>().also { shownList = it }.await()
}

/** `choose N`: picks the N-th item of the list shown (none: closes it). */
fun choose(number: String) {
  val list = shownList ?: return println("No list is shown")
  shownList = null
  list.complete(number.toIntOrNull()?.minus(1))
}
