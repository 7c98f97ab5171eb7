/*
 * Builds the chat input's editor model and turns the typed input and its attachments into prompt
 * text. The model wraps a state cell, applies each mutation to it and reports completion through a
 * deferred. The message is rebuilt by inserting attachment names at their inlay offsets. Context
 * is gathered concurrently from the attachments and an optional snippet into delimited blocks, and
 * file text is read as UTF-8.
 */
package fleet.ai.frontend

import andel.editor.Editor
import andel.editor.MutableEditor
import andel.editor.SimpleEditorState
import andel.editor.carets
import andel.editor.mutate
import andel.editor.primaryCaret
import andel.editor.removeCarets

import fleet.ai.common.AiChatSnippetAttach
import fleet.api.FileAddress
import fleet.api.readFile
import fleet.common.FsService
import fleet.common.fs.fsService
import fleet.util.async.catching
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.text.Charsets

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import noria.StateCell
import noria.readNonReactive
import noria.ui.components.editor.EditorModel

private val logger: KLogger = KLoggers.logger {}

const val CHAT_INPUT_OWNER_NAME: String = "ai-chat-text-input"

fun editorModelWithAttachments(model: StateCell<SimpleEditorState>): EditorModel {
  return object : EditorModel {
    override val editor: Editor
      get() = readNonReactive(model)

    /**
     * The deferred completes once the mutation returns; if the update throws, the deferred fails
     * and the exception is still rethrown to the caller.
     */
    override fun mutate(f: MutableEditor.() -> Unit): Deferred<Unit> {
      val completable = CompletableDeferred<Unit>()
      try {
        model.update {
          it.mutate {
            f()
            // keep only the primary caret
            if (carets.size > 1) {
              removeCarets(carets.filter { it != primaryCaret })
            }
          }.also { completable.complete(Unit) }
        }
      }
      catch (ex : Throwable) {
        completable.completeExceptionally(ex)
        throw ex
      }
      return completable
    }
  }
}

fun generateMessageFromInput(text: String, inlays: List<Pair<AiInputInlay, Long>>): String {
  val message = StringBuilder(text)
  // Inserting from the highest offset down keeps the lower offsets valid. For example, "ab" with X
  // at 0 and Y at 2 becomes "abY", then "XabY".
  inlays.sortedByDescending { it.second }.forEach { (inlay, offset) ->
    if (inlay is AiInputInlay.Attachment) {
      message.insert(offset.toInt(), inlay.attachment.presentableName)
    }
  }
  return message.toString()
}

suspend fun generateMessageContext(attachments: List<AiAttachment>, snippetAttach: AiChatSnippetAttach?): String? {
  val contents = ConcurrentLinkedQueue<String>()
  // Attachments sharing a key are read once, keeping the first in list order.
  val uniqueAttachments = attachments.distinctBy { it.key }
  coroutineScope {
    if (snippetAttach != null) {
      contents.add(formatContentBlock(snippetAttach.presentableName, snippetAttach.context))
    }
    uniqueAttachments.forEach { attachment ->
      launch {
        catching {
          attachment.content()?.also { content ->
            contents.add(formatContentBlock(attachment.name(), content))
          }
        }.onFailure {
          logger.error(it) { "Error during collecting attachment context: $attachment" }
        }
      }
    }
  }
  // Null when there is no snippet and every attachment gave null or failed.
  return if (contents.isNotEmpty()) {
    "Context:\n${contents.joinToString("\n")}"
  } else {
    null
  }
}

private fun formatContentBlock(name: String, context: String): String {
  return "---Content of $name begins---\n$context\n---Content of $name ends---\n"
}

suspend fun getTextOfFile(file: FileAddress?): String? {
  if (file == null) {
    return null
  }

  val fsService: FsService = file.fsService() ?: return null
  // Null when the read gives null or fails.
  return fsService.readFile(file.path)?.getOrNull()?.let { String(it, Charsets.UTF_8) }
}
