/*
 * Supplies a prompt-builder block that adds one user message asking for a very short summary of
 * the chat.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.common.PromptBuilder
import fleet.ai.common.user

internal val chatTitlePrompt: PromptBuilder.() -> Unit get() = { user("Please summarize the content of the chat AS SHORT AS POSSIBLE, three words or less") }
