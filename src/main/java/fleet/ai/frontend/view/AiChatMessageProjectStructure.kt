/*
 * Renders a chat chunk that carries a generated project template as a bordered file tree, optional
 * info and hint text, and buttons to create or regenerate the workspace or open it in Docker.
 * renderAiProjectChunk builds the action list once and attaches it as context actions. It passes
 * the chunk options to ProjectFileTree and the button helpers. ProjectFileTree collapses
 * single-child folder chains and sizes its frame from a node count. It keeps the largest height
 * seen in state. emitNode recursively turns AiProjectNode into TreeItems drawn by
 * renderProjectElement, and selecting a file puts it into the action context and triggers a
 * preview.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.times

import fleet.ai.frontend.actions.newProjectInDockerAction
import fleet.ai.frontend.actions.isDockerAvailable
import fleet.ai.frontend.actions.newAiProjectFromAction
import fleet.ai.frontend.AiActions
import fleet.ai.frontend.actions.AiDataKeys
import fleet.ai.frontend.api.internal.AiAssistantTabEntity
import fleet.ai.frontend.api.internal.waitingForResponse
import fleet.ai.frontend.api.internal.ChatComponentEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.common.ai.AiProject
import fleet.common.ai.AiProjectFile
import fleet.common.ai.AiProjectNode
import fleet.common.ai.collapseFoldersWithSingleChildFolder
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.largeAcceptButtonStyle
import fleet.compose.theme.components.largePrimaryButtonStyle
import fleet.compose.theme.theme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.textSpec
import fleet.compose.theme.graphics.applyAlpha
import fleet.frontend.fsd.fileIcon
import fleet.frontend.LocalPluginScope

import noria.NoriaContext
import noria.read
import noria.model.Action
import noria.model.components.TreePath
import noria.model.performAction
import noria.state
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.defaultTreeItemDecorationModifier
import noria.ui.components.tree.treeModel
import noria.ui.components.tree.treeView
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.core.boundary

@Composable
fun NoriaContext.renderAiProjectChunk(
  aiTab: AiAssistantTabEntity,
  message: ChatComponentEntity,
  chunk: ChatMessageChunk.ProjectTemplateChunk,
  isLastMessage: Boolean
) {
  boundary {
    val scope = current(LocalPluginScope)
    // A message that is not a ChatMessageEntity passes a null UID. A null result removes both the
    // Docker context action and the Docker button, because both check the same condition.
    val dockerAction = newProjectInDockerAction(scope, chunk.value, (message as? ChatMessageEntity)?.messageUID)
    // Context actions list the Docker action first, then the plain create action, and each is
    // included only when its option allows it.
    val actions = buildList {
      if (chunk.options.allowCreateInDockerButton && dockerAction != null) add(dockerAction)
      if (chunk.options.allowCreateButton) add(newAiProjectFromAction(scope, chunk.value))
    }

    val options = chunk.options
    // half of the button height
    val overlayButtonPadding = buttonStyle().decorations.height / 2
    Column(modifier = Modifier.contextActions(actions), content = {
      if (!chunk.value.isEmpty()) {
        ProjectFileTree(message, chunk.value, options, overlayButtonPadding)
        Spacer(modifier = Modifier.padding(bottom = overlayButtonPadding))
      }
      if (options.infoText.isNotEmpty()) {
        InfoText(text = options.infoText)
      }
      if (options.allowHintText && isLastMessage) {
        Spacer(Modifier.size(12.dp))
        UiText(
          text = "For a more comprehensive setup, provide additional details about build system, libraries or project structure.",
          modifier = Modifier.nonFocusable(),
          paragraphStyle = NoriaParagraphStyle.multiline
        )
      }
      if (options.allowCreateButton || options.allowRegenerateButton) {
        Spacer(Modifier.size(8.dp))
        // The create button comes before regenerate. Regenerate is told whether create is present
        // and whether the tab is still waiting.
        Row(content = {
          if (options.allowCreateButton) CreateButton(aiTab)
          if (options.allowRegenerateButton) RegenerateButton(options.allowCreateButton, aiTab.waitingForResponse())
        })
      }
      if (options.allowCreateInDockerButton && dockerAction != null) {
        CreateInDockerButton(aiTab, dockerAction)
      }
    })
  }
}

@Composable
private fun NoriaContext.ProjectFileTree(
  message: ChatComponentEntity,
  project: AiProject,
  options: ChatMessageChunk.ProjectTemplateChunk.Options,
  overlayButtonPadding: Dp
) {
  val projectNode = project.fileTree.collapseFoldersWithSingleChildFolder()

  // countRenderLevels counts every node, not depth, so subtracting one removes the root that the
  // tree hides with showRoot = false.
  val renderedLevels = projectNode.countRenderLevels() - 1 // except root

  // Each row is estimated as the default font size converted to dp through the current density,
  // plus 8dp.
  val levelHeight = 8.dp + current(LocalDensity).run { textSpec(TextStyleKeys.default).fontSpec.size.toDp() }

  // For example, a 14dp font gives 22dp rows, and three visible nodes give 3 * 22 + 26 = 92dp
  // before the overlay padding is added.
  val renderedHeight = (renderedLevels * levelHeight) + 26.dp // +26dp is for bordered header height
  val newHeight = renderedHeight + overlayButtonPadding
  // keep the largest height seen so far so the tree never shrinks
  val actualHeight = state { newHeight }
  actualHeight.update { max(it, newHeight) }
  overlayBtn(message, read(actualHeight)) {
    Column(content = {
      Row(
        modifier = Modifier.height(26.dp).fillMaxWidth().background(
          theme[ThemeKeys.listItemBackgroundSelected],
          RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp)
        ).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The root name is trimmed of slashes at both ends, so "app/" shows as "app".
        UiText(projectNode.name.trim('/'), theme[ThemeKeys.listItemTextDefault], modifier = Modifier.pointerHoverIcon(PointerIcon.Default))
      }

      val modifier = Modifier
        .then(overlayBtnModifier(message, read(actualHeight)))
        .border(Thickness.thin, theme[ThemeKeys.border], RoundedCornerShape(bottomStart = 4.dp, bottomEnd = 4.dp))
        .heightIn(min = newHeight)
      val model = treeModel(
        projectNode.emitNode(project, visible = false),
        TreeViewOptions(
          showRoot = false,
          compensateExpanderSpace = true,
          multiSelect = false,
        ),
        onSelectionChange = { selected ->
          if (options.allowFilePreview) {
            // A preview fires only for a single selected file. A path missing from project content
            // is previewed with empty text instead of failing.
            selected.singleOrNull()?.item?.takeIf { node -> node.isFile() }?.let { node ->
              actionContext.put(
                AiDataKeys.projectTemplateFile,
                AiProjectFile(node.name, node.path, project.content[node.path] ?: "")
              ).performAction(AiActions.AiProjectFilePreview.trigger)
            }
          }
        }
      )
      treeView(model, modifier = modifier)
    })
  }
}

/**
 * The node itself is both key and item. Children are built on demand by the factory, and only the
 * root is created with visible = false while its descendants use the default true.
 */
private fun AiProjectNode.emitNode(project: AiProject, visible: Boolean = true): TreeItem<AiProjectNode> =
  TreeItem(
    key = this,
    item = this,
    expandable = true,
    selectable = true,
    visible = visible,
    childrenFactory = { children.map { child -> child.emitNode(project) } },
    render = { path, opts ->
      renderProjectElement(path, opts, this@emitNode, project)
    }
  )

@Composable
private fun NoriaContext.renderProjectElement(path: TreePath, opts: TreeItemOpts, node: AiProjectNode, project: AiProject) {
  val directory = node.isDirectory()
  TreeItemDecoration(path, opts, {
    // Selected and hovered rows share one color treatment, because a single combined flag decides
    // the cell colors.
    itemCellColors(
      FixedColors(it.isSelected || it.isHovered)
    )
  }, directory, defaultTreeItemDecorationModifier()) { _, _, colors ->
    if (node.isDirectory()) {
      UiText(text = node.name, color = colors.text, modifier = Modifier.pointerHoverIcon(PointerIcon.Default))
    } else if (node.isFile()) {
      // Files with missing or empty content are still listed but drawn at half alpha, which
      // separates placeholders from files with text.
      val isProvided = !project.content[node.path].isNullOrEmpty()
      Row {
        Icon(fileIcon(node.name, null))
        Spacer(Modifier.size(2.dp))
        UiText(
          text = node.name,
          color = colors.text.applyAlpha(if (isProvided) 1.0f else 0.5f),
          modifier = Modifier.pointerHoverIcon(PointerIcon.Default)
        )
      }
    }
  }
}

@Composable
private fun RowScope.CreateButton(aiTab: AiAssistantTabEntity) {
  // Creating is blocked while the tab waits for a response, so the template cannot be used
  // mid-generation.
  val enabled = !aiTab.waitingForResponse()
  Button(
    text = "Create Workspace",
    style = largeAcceptButtonStyle(),
    enabled = enabled,
    onClick = {
      actionContext.performAction(AiActions.AiProjectCreate.trigger)
    }
  )
  // A fixed 4dp gap follows the button, which separates it from the regenerate button in the same
  // row.
  Spacer(Modifier.requiredWidth(4.dp))
}

@Composable
private fun ColumnScope.CreateInDockerButton(aiTab: AiAssistantTabEntity, action: Action) {
  Spacer(Modifier.size(8.dp))
  // Both an idle tab and an available Docker plugin are required. The tooltip explains the
  // disabled state only when Docker is the reason.
  val enabled = !aiTab.waitingForResponse() && isDockerAvailable()

  Button(
    text = "Open Workspace in Docker",
    style = largePrimaryButtonStyle(),
    enabled = enabled,
    tooltip = "Docker Plugin is Unavailable".takeIf { !isDockerAvailable() },
    onClick = {
      actionContext.performAction(action)
    }
  )
}

/**
 * Emptiness is judged by equality with the ROOT constant, not by checking the children or the
 * content map.
 */
private fun AiProject.isEmpty(): Boolean {
  return fileTree == AiProjectNode.ROOT
}

/**
 * This counts every node in the subtree, including itself, rather than tree depth. For example, a
 * root holding one folder with two files gives 1 + (1 + 1 + 1) = 4.
 */
fun AiProjectNode.countRenderLevels(): Int =
  1 + children.sumOf { it.countRenderLevels() }
