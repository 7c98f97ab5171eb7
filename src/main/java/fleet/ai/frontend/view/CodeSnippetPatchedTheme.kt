/*
 * Returns the current theme with the editor's error color replaced by its transparent color.
 */
package fleet.ai.frontend.view

import androidx.compose.runtime.Composable
import fleet.compose.theme.getTheme
import noria.model.Theme
import noria.model.getEditorScheme

@Composable
private fun CodeSnippetPatchedTheme(): Theme {
  return getTheme().patch(getEditorScheme().error.key to getTheme()[getEditorScheme().transparent.key])
}
