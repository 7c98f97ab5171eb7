/*
 * Renders a chat chunk saying a container was created from a named image, followed by a button
 * that opens the workspace inside that container. The open action is built first from the plugin
 * scope, project and project directory. If no action can be built, nothing is rendered at all.
 * When clicked, the button performs that action through the action context.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.actions.isDockerAvailable
import fleet.ai.frontend.actions.openWorkspaceInContainer
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.waitingForResponse
import fleet.ai.frontend.api.internal.ChatComponentEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.components.largePrimaryButtonStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle.Companion.multiline
import fleet.frontend.LocalPluginScope
import fleet.frontend.icons.IconKeys

import noria.model.performAction

@Composable
fun ColumnScope.renderAiProjectInDockerChunk(aiTab: AiAssistantTabEntity, message: ChatComponentEntity, chunk: ChatMessageChunk.ProjectInDockerChunk) {
  // This returns before any UI is emitted, so a null action leaves the chunk empty instead of
  // showing a button that could do nothing.
  val action = openWorkspaceInContainer(LocalPluginScope.current, chunk.project, chunk.projectDir) ?: return

  UiText(buildThemedAnnotatedString { with(it) {
    text("Docker container ")
    text(chunk.containerName, TextStyleKeys.defaultSemiBold)
    text(" successfully created. It is based on the image ")
    text(chunk.imageName, TextStyleKeys.defaultSemiBold)
  } }, paragraphStyle = multiline)

  Spacer(Modifier.size(8.dp))

  // The button is disabled while the tab awaits a response or when container support is
  // unavailable, but the disabled reason is set only in the second case, so a pending response
  // disables it without a reason.
  Button(
    modifier = Modifier,
    text = "Open Workspace in Docker",
    iconKey = IconKeys.docker,
    style = largePrimaryButtonStyle(),
    isEnabled = !aiTab.waitingForResponse() && isDockerAvailable(),
    disabledReason = "Docker Plugin is Unavailable".takeIf { !isDockerAvailable() },
    onClick = {
      actionContext.performAction(action)
    },
  )
}
