/*
 * Renders the trailing part of a code snippet row: the document's language name, if it has one,
 * followed by a close button that fires Cancel.
 */
package fleet.ai.frontend.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.ai.common.ext.presentableLanguageName
import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.compose.theme.getTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.ActionGhostButton
import noria.memo
import noria.model.CommonTrigger

@Composable
private fun RowScope.CodeSnippetEditorRowContent(chatSnippetEntity: AiChatSnippetEntity) {
  // The language name is memoized. When it is null, neither the label nor its 4 dp spacer is
  // added.
  memo {
    chatSnippetEntity.document.presentableLanguageName
  }?.let { languageName ->
    UiText(languageName, color = getTheme()[ThemeKeys.textSecondary], modifier = Modifier.weight(1f))
    Spacer(Modifier.width(4.dp))
  }

  ActionGhostButton(onClick = CommonTrigger.Cancel,
                    icon = IconKeys.close,
                    tooltip = "Remove Snippet")
}
