/*
 * Renders a unit-test-generation chat chunk and a "more actions" popup menu whose one action
 * appends the generated tests to a file the user picks. The menu action runs on the caller's
 * coroutine scope and opens a file chooser. The chooser callback calls appendTextInFile, which
 * edits the document inside a change block, shows the file in the last focused window, and then
 * applies openFileChange.
 */
package fleet.ai.frontend.testspark.api

import androidx.compose.runtime.Composable
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.api.FileAddress
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.openTextDocument
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.ui.components.PopupDirection
import noria.ui.components.PopupPlace
import noria.ui.components.PopupPosition
import noria.ui.components.iconPopupButton
import noria.ui.core.boundary

@Composable
fun NoriaContext.renderUnitTestGenerationChunk(
  chunk: ChatMessageChunk.UnitTestGenerationChunk,
  showDiffButton: Boolean,
) {
  // The scope is tied to this composition, so any work launched from the chunk's content is
  // cancelled once the chunk leaves the composition.
  val coroutineScope = rememberCoroutineScope()
  boundary {
    Column {
      UnitTestGenerationChunkColumnContent(chunk, coroutineScope, showDiffButton)
    }
  }
}

@Composable
fun NoriaContext.AdditionalActionsMenu(
  scope: CoroutineScope,
  testSuiteCode: String,
) {
  val menuItems = listOf(
    MenuItem.Action(
      "Add Generated Tests to Existing File…",
      action = {
        scope.launch {
          // the user picks an existing file, the generated tests are appended to it
          showFileChooser { fileAddress: FileAddress ->
            val codeToAdd = "\n$testSuiteCode"
            appendTextInFile(fileAddress, codeToAdd)
            // Returning CLOSE dismisses the chooser only after the append has finished.
            ConfirmDialogCommand.CLOSE
          }
        }
      }
    )
  )
  // Shrinks the ghost style to 28dp high; the 6dp radius below matches the popup's 6dp corner
  // shape.
  val buttonStyle = run { ghostButtonStyle() }.let { base ->
    base.copy(decorations = base.decorations.copy(height = 28.dp))
  }
  iconPopupButton(
    IconKeys.moreVertical,
    buttonStyle = buttonStyle.copy(decorations = buttonStyle.decorations.copy(radius = 6.dp)),
    position = PopupPosition(
      place = PopupPlace.Bottom,
      dropdownTailOffset = DpOffset(0.dp, 3.dp),
      direction = PopupDirection.LeftToRight,
    ),
    popup = {
      val borderRadius = RoundedCornerShape(6.dp)
      Menu(menuItems, modifier = Modifier
        .clip(borderRadius)
        .border(1.dp, theme[ThemeKeys.popupBorder], borderRadius)
      )
    },
  )
}

private suspend fun appendTextInFile(fileAddress: FileAddress, text: String) {
  openTextDocument(fileAddress) { doc ->
    change {
      // The text is appended inside a kernel change transaction.
      doc.appendContentChange(text)
    }
    // If navigate returns null, checkNotNull throws IllegalStateException, so openFileChange below
    // never runs.
    checkNotNull(navigate(fileAddress, showOpts = ShowOpts(window = lastFocusedWindow())))
    change { fileAddress.openFileChange() }
  }
}
