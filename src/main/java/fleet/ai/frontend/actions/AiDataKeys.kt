package fleet.ai.frontend.actions

import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.common.ai.AiProjectFile
import noria.model.DataKey

/** The data the chat's actions read where they are performed. */
object AiDataKeys {
  val aiChatTab: DataKey<AiAssistantTabEntity> = DataKey("ai.chatTab")
  val projectTemplateFile: DataKey<AiProjectFile> = DataKey("ai.projectTemplateFile")
  val aiChatCommand: DataKey<AiChatCommand> = DataKey("ai.chatCommand")
}
