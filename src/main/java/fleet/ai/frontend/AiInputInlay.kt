/*
 * Wraps either an AiAttachment or an AiChatCommand as an Inlay anchored before its range, exposing
 * an optional icon key, a name and optional gray text taken from the wrapped value.
 */
package fleet.ai.frontend

import andel.lines.Inlay
import fleet.ai.frontend.api.AiChatCommand
import noria.model.ThemeKey

sealed class AiInputInlay : Inlay {
  override val binding: Inlay.Binding = Inlay.Binding.BeforeRange

  abstract val iconKey: ThemeKey<String>?

  abstract val presentableName: String

  abstract val grayText: String?

  data class Attachment(val attachment: AiAttachment) : AiInputInlay() {
    override val iconKey = attachment.iconKey
    override val presentableName = attachment.presentableName
    override val grayText = attachment.addressText
  }

  data class Command(val command: AiChatCommand) : AiInputInlay() {
    /**
     * Commands never have an icon; the Nothing? type still overrides the abstract
     * ThemeKey<String>? property.
     */
    override val iconKey: Nothing? = null

    /**
     * The raw command text becomes the name, while its displayName appears as gray text.
     */
    override val presentableName = command.command

    override val grayText = command.displayName
  }
}
