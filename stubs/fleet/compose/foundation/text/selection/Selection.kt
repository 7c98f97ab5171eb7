// Stand-in for the host's selectable text area (fleet.compose.foundation.text.selection): Compose's SelectionContainer.
package fleet.compose.foundation.text.selection

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun NoriaSelectionContainer(modifier: Modifier = Modifier, content: @Composable () -> Unit) = SelectionContainer(modifier, content)
