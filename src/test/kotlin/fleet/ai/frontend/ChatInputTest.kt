/*
 * Checks one send from the chat input with a file mention, from typing "@" to the command and the
 * history entry. The tab's send channel is pointed at a test channel so the command can be read
 * back, a mention is confirmed at the "@" position the popup records, and then sendMessageToChat
 * clears the input, builds the request and stores the text in the input history. The history is
 * written later than the send, so it is polled.
 */
package fleet.ai.frontend

import fleet.ai.common.MessagePresentation
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.AiAttachmentsPopup
import fleet.ai.frontend.api.internal.onConfirmInlay
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.ai.frontend.view.sendMessageToChat
import fleet.api.FileAddress
import fleet.frontend.layout.ensureWindow
import fleet.frontend.ui.gotoPanel.GotoFileItem
import fleet.kernel.change
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.delay
import com.jetbrains.rhizomedb.entity
import fleet.ai.frontend.editor.InputHistory
import kotlinx.coroutines.withTimeout
import noria.StateCell
import noria.ui.components.createTextInputData
import noria.ui.events.HandlerScope
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertIs

class ChatInputTest {
  init {
    TestHost.start()
  }

  @Test
  fun `a mention chosen for the typed @ and kept as more is typed sends the file's content in the message's context and the text in the history`() = runBlocking {
    // The file's content is what the request must carry as context.
    val file = File(TestHost.workspace, "Notes.txt").apply { writeText("the answer is 42") }
    val tab = navigateAndCreateNewChat(change { ensureWindow() }, null, AiChatSource.User, AiChatType.Default)!!
    // The tab's commands go to the test instead of the chat's event loop (which stops at the licence check).
    val sent = Channel<AiChatCommand>(1)
    // A capacity of 1 lets the single command sent be buffered until the test receives it.
    change { update(tab) { it[AiAssistantTabEntity.sendChannel] = sent } }
    // The mention wraps a file item for the local file, with its name as the label.
    val mention = AiInputInlay.Attachment(FileAttachment(GotoFileItem.FileItem(FileAddress.local(file), file.name, null), null, file.name))
    val input = StateCell(createTextInputData("What is in @Not"))
    // The input opens the mention list for the "@" at 11 with the text typed after it; the file is chosen there.
    val position = StateCell<AiAttachmentsPopup.Position?>(null)
    // In "What is in @Not" the "@" sits at index 11 (W=0 … space=10), and "Not" is the text typed
    // after it.
    AiAttachmentsPopup(StateCell(null), position).showMentions(atSignOffset = 11, "Not")
    // Replaces "@Not" with the mention inlay at the recorded position, so the input then reads
    // "What is in Notes.txt".
    onConfirmInlay(input, position.value!!, mention)
    // Typing after the mention appends "?", giving "What is in Notes.txt?".
    input.update { it.withContent(it.content + "?") }

    HandlerScope.sendMessageToChat(TestHost.plugin.pluginScope, input, tab)

    // Sending empties the input.
    assertEquals("", input.value.content)
    // The 5000 ms limit fails the test if no command reaches the channel.
    val request = assertIs<AiChatCommand.NewRequest>(withTimeout(5000) { sent.receive() })
    assertContains(request.message, "the answer is 42")
    assertContains(request.message, "What is in Notes.txt?")
    // The presentation shown in the chat holds only the typed text, without the file's content.
    assertEquals("What is in Notes.txt?", (request.presentation as MessagePresentation.Text.Plain).text)
    // The chat input's history (Up) gives the text back.
    withTimeout(5000) { while (entity(InputHistory.keyAttr, "ai-assistant-input")?.history?.firstOrNull() != "What is in Notes.txt?") delay(20) }
  }
}
