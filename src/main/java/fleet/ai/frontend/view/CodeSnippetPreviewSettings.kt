/*
 * Renders an editor entity using the preview editor settings. Active-line highlight, line numbers,
 * breakpoints, folding icons, line status, bottom-anchored scrolling and caret blinking are all
 * switched off.
 */
package fleet.ai.frontend.view

import androidx.compose.runtime.Composable
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.frontend.ui.editor.editorEntityView
import fleet.frontend.ui.editor.getPreviewEditorSettings
import noria.model.components.editor.RenderLineNumbers

@Composable
private fun CodeSnippetPreviewSettings(editor: EditorEntity) {
  // Each chained assoc overrides one key on top of the preview defaults. Any key not named here
  // keeps its preview value.
  val settings = getPreviewEditorSettings()
    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.activeLineHighlightEnabled), false)

    // Line number
    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.lineNumbers), RenderLineNumbers.Off)
    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showBreakpoints), false)

    // Folding icons
    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showFoldings), false)

    // Diff status
    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showLineStatus), false)

    // Scrolling
    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.scrollStartAtTheBottom), false)

    // Caret & selection
    .assoc(EditorSettingsKey(EditorRenderingSettingsKeys.caretBlinkingEnabled), false)

  editorEntityView(editor = editor, settings = settings)
}
