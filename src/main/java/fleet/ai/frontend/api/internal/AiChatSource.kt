package fleet.ai.frontend.api.internal

import kotlinx.serialization.Serializable

/**
 * What opened a chat.
 */
@Serializable
enum class AiChatSource { User, ExplainCode, AskAboutCode, FindErrors, WorkspaceInDocker, UnitTestGeneration }
