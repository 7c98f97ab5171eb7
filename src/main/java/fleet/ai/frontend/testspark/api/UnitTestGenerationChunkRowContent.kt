/*
 * Lays out the action row for a generated test suite: a save button labelled with the chunk's
 * filename, an optional Show Diff button, and an additional-actions menu, with 8 dp between
 * neighbours. The click handlers come from LaunchSaveTestSuite and LaunchShowTestSuiteDiff, and
 * each receives the caller's coroutine scope and the same suite code string.
 */
package fleet.ai.frontend.testspark.api

import noria.NoriaContext
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.compose.theme.ai.aiButtonStyle
import fleet.compose.theme.ai.aiRecipeStyle
import fleet.compose.theme.components.Button

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun RowScope.UnitTestGenerationChunkRowContent(
  chunk: ChatMessageChunk.UnitTestGenerationChunk,
  scope: CoroutineScope,
  testSuiteCode: String,
  chatSnippetEntity: AiChatSnippetEntity,
  showDiffButton: Boolean,
) {
  // The save button is always shown, and its handler also gets the snippet entity, which the diff
  // handler does not.
  Button(
    modifier = Modifier.pointerHoverIcon(PointerIcon.Hand, true),
    text = "Save ${chunk.filename}…",
    style = aiButtonStyle(),
    onClick =
      LaunchSaveTestSuite(
        coroutineScope = scope,
        chatSnippetEntity = chatSnippetEntity,
        chunk = chunk,
        testSuiteCode = testSuiteCode,
      )
  )

  // The spacer sits inside this condition so that no extra gap appears when the diff button is
  // hidden.
  if (showDiffButton) {
    Spacer(Modifier.width(8.dp))
    Button(
      modifier = Modifier.pointerHoverIcon(PointerIcon.Hand, true),
      text = "Show Diff",
      style = aiRecipeStyle(),
      onClick = LaunchShowTestSuiteDiff(coroutineScope = scope, chunk = chunk, testSuiteCode = testSuiteCode)
    )
  }

  Spacer(Modifier.width(8.dp))

  NoriaContext.AdditionalActionsMenu(
    scope = scope,
    testSuiteCode = testSuiteCode,
  )
}
