/*
 * Renders a code snippet from an AI chat message as an embedded editor under a header bar. It
 * resolves the snippet entity and its document, then looks for an editor of the current user that
 * is not placed in a tab group. If there is none, it schedules creating one in a background change
 * and draws nothing on this pass. Once an editor exists, it draws a bordered surface that carries
 * the snippet and session as focus data, a header with a title and action buttons, and the editor
 * sized to its content inside an overlay button.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup

import fleet.ai.common.ext.presentableLanguageName
import fleet.ai.frontend.AiActionIds
import fleet.ai.frontend.aiSession
import fleet.ai.frontend.snippetEntity
import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.common.document.EditorEntity
import fleet.common.document.editors
import fleet.compose.foundation.focusData
import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.layout
import fleet.frontend.editor.linesCache
import fleet.frontend.editor.ownerTab
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.tabGroup
import fleet.frontend.ui.components.ActionGhostButton
import fleet.frontend.ui.editor.editorEntityView
import fleet.frontend.ui.editor.previewEditorSettings
import fleet.frontend.ui.editor.toEditorSettingsKey
import fleet.frontend.user.currentUser
import fleet.frontend.user.user
import fleet.kernel.byUidOrNull
import fleet.kernel.change
import fleet.util.UID

import noria.NoriaContext
import noria.memo
import noria.model.components.editor.RenderLineNumbers
import noria.model.editorScheme
import noria.ui.components.editor.editorHeight
import noria.ui.components.editor.editorLineHeight
import noria.ui.core.boundary
import noria.ui.withModifier

/**
 * Header titles are lowercased and matched against this set to decide whether to show the
 * paste-to-terminal button; for example, a title of "Bash" becomes "bash" and matches.
 */
private val SHELL_SNIPPET_LANGUAGES = hashSetOf("shell", "sh", "bash", "zsh", "fish", "batch", "powershell")

@Composable
internal fun NoriaContext.renderCodeSnippetChunk(
  chunk: ChatMessageChunk.CodeSnippet,
  session: UID,
  focus: FocusRequester,
) {
  // A missing entity renders nothing.
  val chatSnippetEntity = byUidOrNull(chunk.chatSnippetEntityUID) as AiChatSnippetEntity?
  val document = chatSnippetEntity?.document ?: return
  // Takes the first editor of this document that belongs to the current user and whose layout has
  // no owner tab, or whose tab has no tab group, so editors that are open in ordinary tab groups
  // are never reused here.
  val editor: EditorEntity? = lookup(EditorEntity::document, document)
    .filter { it.user == currentUser() }
    .firstOrNull {
      // only an editor of the current user that is not placed in any tab group
      val tabEntity = it.layout?.ownerTab()
      tabEntity?.tabGroup == null
    }
  // With no suitable editor, the function only launches editor creation and returns; nothing about
  // the snippet is drawn in this composition.
  if (editor == null) {
    LaunchedBackgroundEffect {
      change {
        // The document and the editor condition are checked again inside the transaction, because
        // by the time the effect runs the document may be gone or a matching editor may already
        // exist; skipping this check could create duplicate editors.
        if (document.exists()) {
          if (document.editors.none { it.user == currentUser() && it.layout?.ownerTab()?.tabGroup == null }) {
            createEditor(document, emptyList())
          }
        }
      }
    }
    return
  }
  withModifier(
    Modifier
      .focusGroup()
      .padding(vertical = 4.dp)
      .surface(
        background = theme[AiThemeKeys.aiSnippetEditorBackground],
        borderWidth = Thickness.regular,
        borderColor = theme[AiThemeKeys.aiSnippetBorder],
        borderShape = RoundedCornerShape(4.dp)
      )
      .focusData {
        // Puts the snippet entity and chat session under the snippetEntity and aiSession keys for
        // anything inside this focus group that reads focus data.
        put(snippetEntity, chatSnippetEntity)
        put(aiSession, session)
      },
  ) {
    Column(Modifier.fillMaxWidth(), Arrangement.Top, Alignment.Start, true) {
      Row(
        modifier = Modifier.height(26.dp)
          .background(theme[AiThemeKeys.aiSnippetHeaderBackground])
          .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The title prefers the chunk's file name and otherwise falls back to the document's
        // presentable language name; if both are null, no title text is shown.
        val title = memo {
          chunk.fileName ?: chatSnippetEntity.document.presentableLanguageName
        }
        title?.let { pathOrName ->
          UiText(pathOrName, theme[ThemeKeys.textSecondary], modifier = Modifier.weight(1f))
        }

        // A null title compares as null, which is not in the set, so no paste button is shown.
        if (title?.lowercase() in SHELL_SNIPPET_LANGUAGES) {
          ActionGhostButton(action = AiActionIds.pasteToTerminal, icon = IconKeys.run, text = "Paste to Terminal")
        }
        ActionGhostButton(action = AiActionIds.copySnippet, icon = IconKeys.copy, text = "Copy Snippet")
        ActionGhostButton(action = AiActionIds.newFileFromSnippet, icon = IconKeys.newFile, text = "Create File from Snippet")
      }
      // Copies the theme with the editor's error color key mapped to the transparent color's
      // value, so anything drawn in the error color is invisible inside the snippet.
      val patched = memo {
        theme.patch(editorScheme.error.key to theme[editorScheme.transparent.key])
      }
      // lets get the height of the snippet + some room for the header
      val editorHeight = editor.layout?.linesCache?.let {
        editorHeight(it, editor.document.text, editorLineHeight())
      } ?: 0.dp
      // Adds the 26.dp of the header row; for example, content measured at 60.dp gives a preferred
      // height of 86.dp.
      val preferredEditorHeight = editorHeight + 26.dp

      // wrap the snippet editor into an overlay button
      overlayBtn(entity = chatSnippetEntity, preferredEditorHeight) {
        // The patched theme applies only to the editor subtree, not to the header.
        CompositionLocalProvider(LocalTheme provides patched) {
          boundary {
            with(editor) {
              // Clicking the editor moves focus to the caller's FocusRequester. The preview
              // settings turn off active-line highlight, line numbers, breakpoints, foldings and
              // line status, and start scrolling at the bottom.
              editorEntityView(
                modifier = Modifier.then(overlayBtnModifier(entity = chatSnippetEntity, preferredEditorHeight))
                  .clickable(onClick = {
                    focus.requestFocus()
                  }).focusRequester(focus),
                settings = previewEditorSettings
                  .assoc(EditorRenderingSettingsKeys.activeLineHighlightEnabled.toEditorSettingsKey(), false)
                  .assoc(EditorRenderingSettingsKeys.lineNumbers.toEditorSettingsKey(), RenderLineNumbers.Off)
                  .assoc(EditorRenderingSettingsKeys.showBreakpoints.toEditorSettingsKey(), false)
                  .assoc(EditorRenderingSettingsKeys.showFoldings.toEditorSettingsKey(), false)
                  .assoc(EditorRenderingSettingsKeys.showLineStatus.toEditorSettingsKey(), false)
                  .assoc(EditorRenderingSettingsKeys.scrollStartAtTheBottom.toEditorSettingsKey(), true),
              )
            }
          }
        }
      }
    }
  }
}
