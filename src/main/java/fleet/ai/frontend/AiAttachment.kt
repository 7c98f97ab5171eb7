package fleet.ai.frontend

import noria.model.ThemeKey

/**
 * Something the user mentions in the chat input, whose content goes into the message's context.
 */
interface AiAttachment {
  val iconKey: ThemeKey<String>?
  val presentableName: String
  val addressText: String?

  /** Attachments with equal keys are one attachment. */
  val key: Any

  fun name(): String

  suspend fun content(): String?
}
