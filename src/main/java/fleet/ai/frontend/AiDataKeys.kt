package fleet.ai.frontend

import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.util.UID
import noria.model.DataKey

/** The code snippet of the chat an action works on. */
val snippetEntity: DataKey<AiChatSnippetEntity> = DataKey("ai.snippetEntity")

/** The chat session an action works in. */
val aiSession: DataKey<UID> = DataKey("ai.session")
