/*
 * Renders an AI assistant chat tab. If no license is active and the chat has no messages, it shows
 * an authentication screen; otherwise it shows a column with the message list, the input and the
 * feedback controls. The list scrolls inside an inverted scroll whose state is stored per tab, and
 * a nullable command cell links the scroll-to-end button to a scroll target placed after the last
 * message. When the cloud authentication status yields an error, a notification plaque replaces
 * the status and scroll buttons.
 */
package fleet.ai.frontend.view

import ai.grazie.model.llm.chat.LLMChatRole
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import fleet.ai.frontend.actions.AiDataKeys
import fleet.ai.frontend.api.cloud.isAiLicenseActive
import fleet.ai.frontend.api.cloud.obtainAiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.toError
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.ChatAgentMessageEntity
import fleet.ai.frontend.api.internal.ChatCommitWidgetEntity
import fleet.ai.frontend.api.internal.ChatComponentEntity
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.ai.frontend.api.internal.messages
import fleet.ai.frontend.auth.pickAuthScreen
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.foundation.focusData
import fleet.compose.foundation.text.selection.NoriaSelectionContainer
import fleet.compose.theme.ai.aiButtonStyle
import fleet.compose.theme.components.RoundGhostButton
import fleet.compose.theme.components.ScrollTarget
import fleet.compose.theme.components.buttonStyle
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.db.durableState
import noria.NoriaContext
import noria.StateCell
import noria.scope
import noria.state
import noria.model.components.ScrollKind
import noria.ui.withModifier
import noria.ui.components.invertedScroll
import noria.ui.components.scroll
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.core.scrollTo

/**
 * Once the distance from the end of the list reaches this value, the scroll-to-end button starts
 * to appear.
 */
private val SCROLL_TO_END_SHOWING_DISTANCE = 40.dp
/**
 * Extra scrolled distance over which the button's alpha rises from 0 to 1; for example, at 85.dp
 * from the end the alpha is (85 - 40) / 90 = 0.5.
 */
private val SCROLL_TO_END_APPEARING_ANIMATION_LENGTH = 90.dp

@Composable
fun NoriaContext.aiAssistantTool(assistantTabEntity: AiAssistantTabEntity) {
  val focusRequester = remember {
    FocusRequester()
  }
  // The scroll position is durable state keyed by the tab entity and its eid, so each tab keeps
  // its own position, starting from an empty state.
  val scrollModel = durableState(assistantTabEntity, "ai assistant tab scroll state: ${assistantTabEntity.eid}") { ScrollState.empty() }
  val messages = assistantTabEntity.chat.messages()
  when {
    // A chat that already has messages stays visible even without an active license; only an empty
    // chat falls back to the authentication screen.
    !isAiLicenseActive() && messages.isEmpty() -> {
      assistantLoggedOutState()
    }
    else -> {
      // The focus data exposes the tab entity under aiChatTab to code running within this column,
      // and the same focus requester is shared with the message list and the input.
      Column(Modifier.defaultFocusOnEnter(focusRequester).fillMaxWidth().focusData { put(AiDataKeys.aiChatTab, assistantTabEntity) }, propagateMinConstraints = true) {
        aiChatMessageList(scrollModel, messages, assistantTabEntity, focusRequester)
        aiChatInput(assistantTabEntity, focusRequester)
        aiChatSendFeedback()
      }
    }
  }
}

@Composable
fun NoriaContext.assistantLoggedOutState() {
  pickAuthScreen()
}

@Composable
fun ColumnScope.aiChatMessageList(scrollModel: StateCell<ScrollState>, messages: List<ChatComponentEntity>, assistantTabEntity: AiAssistantTabEntity, focusRequester: FocusRequester) {
  // A non-null value requests scrolling the message list to its end
  val scrollToTheEndCommand = state<Unit?> { null }
  // The list scrolls through the state that invertedScroll builds from scrollModel, while the
  // scroll buttons read scrollModel directly.
  val scrollState = invertedScroll(scrollModel)
  // weight(1f) gives the list all the column height left over by the input and feedback rows.
  Box(Modifier.weight(1f), propagateMinConstraints = true) {
    when {
      messages.isNotEmpty() -> {
        messageList(assistantTabEntity, messages, scrollState, focusRequester, scrollToTheEndCommand)
        // Drawn after the list inside the same Box, so the buttons overlay the messages.
        statusAndScrollButtons(assistantTabEntity, scrollModel, scrollToTheEndCommand)
      }
      else -> NoriaContext.chatEmptyState(assistantTabEntity.chatType.emptyState)
    }
  }
}

/**
 * Only plain chat messages with the Assistant role count; agent messages are not included.
 */
private val ChatComponentEntity.isAssistantMessage: Boolean
  get() = this is ChatMessageEntity && message.role == LLMChatRole.Assistant

@Composable
private fun BoxScope.messageList(aiTab: AiAssistantTabEntity, messages: List<ChatComponentEntity>, scrollState: StateCell<ScrollState>, focus: FocusRequester, scrollToTheEndCommand: StateCell<Unit?>) {
  scroll(ScrollDirection.VERTICAL, scrollState = scrollState) {
    NoriaSelectionContainer {
      Column {
        // True only when exactly one assistant message exists, because singleOrNull returns null
        // both for none and for more than one.
        val hasSingleAssistantMessage = messages.asSequence().filter { it.isAssistantMessage }.singleOrNull() != null
        messages.forEachIndexed { index, message ->
          if (!message.hidden) {
            // The last-message flag compares against the full list, hidden messages included, so
            // if the final message is hidden no rendered message is marked as last.
            scope(message.time) {
              when (message) {
                is ChatMessageEntity -> renderMessageEntity(aiTab, message, message.owner, message.chunkedContent ?: listOf(), message.meta, hasSingleAssistantMessage, index == messages.lastIndex, focus)
                is ChatAgentMessageEntity -> renderMessageEntity(aiTab, message, ChatMessageOwner.Assistant, message.chunkedContent, message.meta, hasSingleAssistantMessage, index == messages.lastIndex, focus)
                is ChatCommitWidgetEntity -> renderCommitWidgetEntity(message)
              }
            }
          }
        }
        // This reserved space lets the last message scroll clear of the status button overlay.
        Spacer(Modifier.height(chatStatusButtonPreservedSpaceHeight()))
        // The target follows the spacer, so scrolling to it reaches the very end. Resetting the
        // command to null after the exact scroll finishes makes each request scroll only once.
        ScrollTarget { scrollTarget ->
          if (read(scrollToTheEndCommand) != null) {
            scrollTo(scrollTarget, LocalDensity.current, scrollKind = ScrollKind.Exact) {
              scrollToTheEndCommand.update { null }
            }
          }
        }
      }
    }
  }
}

@Composable
private fun BoxScope.statusAndScrollButtons(tabEntity: AiAssistantTabEntity, scrollModel: StateCell<ScrollState>, scrollToTheEndCommand: StateCell<Unit?>) {
  // An authentication error takes priority and suppresses both the status button and the
  // scroll-to-end button.
  val status = obtainAiCloudAuthenticationStatus()
  val error = status.toError()
  if (error != null) {
    Box(Modifier.matchParentSize()) {
      Box(Modifier.align(Alignment.BottomCenter).padding(vertical = 8.dp).padding(horizontal = 12.dp),
        alignment = Alignment.BottomCenter
      ) {
        notificationPlaque(error)
      }
    }
  } else {
    Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
      Box(alignment = Alignment.BottomStart) {
        // The overlay is confined to the same reserved height as the spacer at the bottom of the
        // list.
        withModifier(Modifier.height(NoriaContext.chatStatusButtonPreservedSpaceHeight())) {
          Box(propagateMinConstraints = true) {
            withModifier(Modifier.fillMaxSize().padding(horizontal = 12.dp).padding(vertical = 8.dp)) {
              Box(alignment = Alignment.Center) {
                chatStatusButton(tabEntity)
              }
            }
            Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
              withModifier(Modifier.fillMaxSize().padding(end = 12.dp)) {
                Box(alignment = Alignment.TopEnd) {
                  withModifier(Modifier.fillMaxHeight()) {
                    Box(alignment = Alignment.Center) {
                      // The y position of the durable model serves as the distance from the end of
                      // the inverted list.
                      val distanceToEnd = read(scrollModel).position.y
                      if (distanceToEnd >= SCROLL_TO_END_SHOWING_DISTANCE) {
                        // The button fades in over the distance scrolled past the showing threshold
                        val alpha = (distanceToEnd - SCROLL_TO_END_SHOWING_DISTANCE) / SCROLL_TO_END_APPEARING_ANIMATION_LENGTH
                        // The messages are read again from the tab rather than taken as a
                        // parameter.
                        if (isAiLicenseActive() && tabEntity.chat.messages().isNotEmpty()) {
                          RoundGhostButton(IconKeys.arrowDown, alpha.coerceIn(0f, 1f), 26.dp, aiButtonStyle()) {
                            // Setting the cell to Unit makes it non-null, which triggers the
                            // scroll in the list's ScrollTarget.
                            scrollToTheEndCommand.update { }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}

/**
 * Height of space reserved for the status button: the button height plus twice the vertical button padding.
 */
@Composable
private fun NoriaContext.chatStatusButtonPreservedSpaceHeight(): Dp {
  val style = buttonStyle()
  // The 8.dp matches the vertical padding around chatStatusButton, so changing one without the
  // other makes the spacer and the overlay disagree.
  return style.decorations.height + 2 * 8.dp
}
