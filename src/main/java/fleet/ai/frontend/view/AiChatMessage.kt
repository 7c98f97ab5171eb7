/*
 * Renders one chat message in the AI assistant tab: an avatar and owner label header, then the
 * message's chunks, then status widgets chosen from the message meta. renderMessageEntity sends
 * each chunk to its type-specific renderer inside renderPayloadComponent, then shows error,
 * warning or in-progress output. The in-progress block can offer a Cancel button whose callback
 * runs in the plugin coroutine scope. The owner properties map a message to User or Assistant.
 * GenerationStopped and RegenerateButton re-request the answer by performing the chat command
 * action with AiChatCommand.Regenerate.
 */
package fleet.ai.frontend.view

import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.DpSize
import fleet.ai.common.ChatMessageMeta
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.waitingForResponse
import fleet.ai.frontend.api.internal.ChatCommitWidgetEntity
import fleet.ai.frontend.api.internal.ChatComponentEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.ai.frontend.testspark.api.renderUnitTestGenerationChunk
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.theme
import fleet.compose.theme.ai.aiLargeSquareButtonStyle
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.largeButtonStyle
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.overlay.OverlayHost
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.textSpec
import fleet.frontend.icons.IconKeys
import fleet.frontend.localPluginScope
import fleet.ai.frontend.AiActions
import fleet.ai.frontend.actions.AiDataKeys
import fleet.ai.frontend.api.AiChatCommand
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.scope
import noria.model.performAction

/**
 * The unit-test chunk is interactive only when this is the last message and the tab holds more
 * than one assistant message. For example, a last message that is the single assistant reply gets
 * false.
 */
@Composable
fun NoriaContext.renderMessageEntity(
    aiTab: AiAssistantTabEntity,
    messageEntity: ChatComponentEntity,
    owner: ChatMessageOwner,
    content: List<ChatMessageChunk>,
    meta: ChatMessageMeta?,
    hasSingleAssistantMessage: Boolean,
    isLastMessage: Boolean,
    focus: FocusRequester,
) {
    renderPayloadComponent(owner) {
        OverlayHost(AiChatOverlayHostKey) {
            Column {
                if (content.isNotEmpty()) {
                    content.forEachIndexed { i, chunk ->
                        scope(i) {
                            when (chunk) {
                                is ChatMessageChunk.Text ->
                                    renderTextChunk(chunk, messageEntity.parentChat.uid, messageEntity.parentChat.source, focus)
                                is ChatMessageChunk.CodeSnippet ->
                                    renderCodeSnippetChunk(chunk, messageEntity.parentChat.uid, focus)
                                is ChatMessageChunk.ProjectTemplateChunk ->
                                    renderAiProjectChunk(aiTab, messageEntity, chunk, isLastMessage)
                                is ChatMessageChunk.ProjectInDockerChunk ->
                                    renderAiProjectInDockerChunk(aiTab, messageEntity, chunk)
                                is ChatMessageChunk.UnitTestGenerationChunk ->
                                    renderUnitTestGenerationChunk(chunk, !hasSingleAssistantMessage && isLastMessage)
                            }
                            // Spacers go only between chunks, so three chunks get two 12dp gaps
                            // and nothing trails the last one.
                            if (i != content.lastIndex) {
                                Spacer(Modifier.height(12.dp))
                            }
                        }
                    }
                    // The notice needs an unfinished message, a tab no longer waiting for a
                    // response, and this being the last message. The == false test means a
                    // finished value of null never shows it. It sits inside the non-empty branch,
                    // so an empty message never shows it.
                    if (messageEntity.finished == false && !aiTab.waitingForResponse() && isLastMessage) {
                        GenerationStopped("Generation stopped")
                    }
                }

                // Read here during composition because the onClick lambda below runs later,
                // outside composition, where the composition local cannot be read.
                val pluginScope = localPluginScope.current
                // Error and warning renderers get whether content precedes them. A null meta, or
                // any other meta type, falls through to the empty else branch and adds nothing.
                when (meta) {
                    is ChatMessageMeta.Error -> renderError(meta, content.isNotEmpty())
                    is ChatMessageMeta.Warning -> renderWarning(meta, content.isNotEmpty())
                    is ChatMessageMeta.InProgress ->
                        if (content.isEmpty() || meta.renderWithContent) {
                            if (aiTab.waitingForResponse()) {
                                Column {
                                    // A leading gap is added only when chunks are rendered above
                                    // the progress text.
                                    if (content.isNotEmpty()) {
                                        Spacer(Modifier.size(8.dp))
                                    }
                                    renderProgressText(meta.progressText)
                                    if (meta.cancel != null) {
                                        Spacer(Modifier.size(8.dp))
                                        Row {
                                            Button(
                                                text = "Cancel",
                                                style = largeButtonStyle(),
                                                onClick = {
                                                    pluginScope.launch {
                                                        // The property is read again when the click fires,
                                                        // so ?. covers a cancel that has become null since
                                                        // composition.
                                                        meta.cancel?.invoke()
                                                    }
                                                },
                                            )
                                        }
                                    }
                                }
                            }
                        }

                    else -> {
                    }
                }
            }
        }
    }
}

/**
 * A message holding LLMChatUserMessage is User. Anything else, including a null message, is
 * treated as Assistant.
 */
val ChatCommitWidgetEntity.owner: ChatMessageOwner
    get() = if (this.message is LLMChatUserMessage) ChatMessageOwner.User else ChatMessageOwner.Assistant

val ChatMessageEntity.owner: ChatMessageOwner
    get() = if (this.message is LLMChatUserMessage) ChatMessageOwner.User else ChatMessageOwner.Assistant

/**
 * Lays out a row with a 24dp circular avatar on the left and a column holding the owner label, a
 * 4dp gap and the caller's block.
 */
@Composable
fun NoriaContext.renderPayloadComponent(
    owner: ChatMessageOwner,
    block: @Composable NoriaContext.() -> Unit,
) {
    Row(
        modifier = Modifier.padding(
            top = 12.dp,
            end = 12.dp,
            bottom = 16.dp
        ),
    ) {
        // One branch picks the icon, its fill and the circle background together. Any owner other
        // than Assistant gets the user styling.
        val (iconKey, fill, secondaryFill) = if (owner == ChatMessageOwner.Assistant) Triple(
            IconKeys.Ai.assistant,
            theme.get(AiThemeKeys.aiIconBackground),
            theme.get(AiThemeKeys.aiIconBackgroundSecondary)
        ) else Triple(
            IconKeys.user,
            theme.get(AiThemeKeys.aiUserIconBackground),
            theme.get(AiThemeKeys.aiUserIconBackgroundSecondary)
        )
        // The padding comes before size, so the 8dp horizontal padding sits outside the circle.
        // The circle stays 24dp across and the avatar takes 40dp of width.
        val modifier = Modifier
            .padding(horizontal = 8.dp)
            .size(24.dp)
            .background(secondaryFill, CircleShape)
        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            // The icon is tinted with the primary fill while the circle behind it uses the
            // secondary fill, giving two tones.
            Icon(
                icon = iconKey,
                params = mapOf(
                    "icon" to fill
                ),
            )
        }

        Column {
            Row {
                // The label text and its color key are chosen together, so "Assistant" and "You"
                // each keep their matching color.
                val (label, labelColorKey) =
                    if (owner == ChatMessageOwner.Assistant)
                        Pair("Assistant", AiThemeKeys.aiIconText)
                    else
                        Pair("You", AiThemeKeys.aiUserIconText)
                UiText(
                    text = label,
                    color = theme.get(labelColorKey),
                    spec = textSpec(TextStyleKeys.defaultSemiBold).copy(letterSpacing = 0.4f.sp)
                )
            }
            Spacer(Modifier.height(4.dp))
            block()
        }
    }
}

/**
 * Shows the stopped notice and a full-size Regenerate button. False is passed for
 * waitingForResponse because the caller only shows this when the tab is not waiting, so the button
 * is always enabled.
 */
@Composable
private fun ColumnScope.GenerationStopped(
    text: String,
) {
    Spacer(Modifier.size(4.dp))
    InfoText(text = text)
    Spacer(Modifier.size(8.dp))
    Row {
        RegenerateButton(false, false)
    }
}

@Composable
fun ColumnScope.InfoText(text: String) {
    // InfoText opens with its own 8dp spacer. After GenerationStopped's 4dp spacer, that puts 12dp
    // above the notice.
    Spacer(Modifier.size(8.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            icon = IconKeys.infoOutline,
            size = DpSize(14.dp, 14.dp),
            params = mapOf(
                "icon" to theme.get(ThemeKeys.textDimmed)
            )
        )
        Spacer(Modifier.width(4.dp))
        // The dimmed text is non-focusable and uses the multiline paragraph style, so a long
        // notice wraps beside the 14dp icon.
        UiText(
            text = text,
            color = theme.get(ThemeKeys.textDimmed),
            modifier = Modifier.nonFocusable(),
            paragraphStyle = NoriaParagraphStyle.multiline,
        )
    }
}

@Composable
fun RowScope.RegenerateButton(small: Boolean, waitingForResponse: Boolean) {
    if (small) {
        Button(
            icon = IconKeys.reload,
            style = aiLargeSquareButtonStyle(),
            enabled = !waitingForResponse,
            onClick = {
                performAction(
                    actionContext.put(
                        AiDataKeys.aiChatCommand,
                        AiChatCommand.Regenerate
                    ), AiActions.ChatCommand.trigger
                )
            }
        )
    } else {
        Button(
            text = "Regenerate",
            style = buttonStyle(),
            enabled = !waitingForResponse,
            onClick = {
                performAction(
                    actionContext.put(
                        AiDataKeys.aiChatCommand,
                        AiChatCommand.Regenerate
                    ), AiActions.ChatCommand.trigger
                )
            }
        )
    }
}
