/*
 * Renders a unit-test generation chunk once its state reports completion: a flow row built from
 * the suite's code, a 12 dp gap, then a row of actions. The snippet document's text is read once
 * and passed to both sections, so they work on the same code. Nothing is shown if the snippet UID
 * is missing or resolves to no entity.
 */
package fleet.ai.frontend.testspark.api

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.kernel.byUidOrNull

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.UnitTestGenerationChunkColumnContent(
  chunk: ChatMessageChunk.UnitTestGenerationChunk,
  scope: CoroutineScope,
  showDiffButton: Boolean,
) {
  // Nothing is shown until the generated test suite snippet exists
  if (!chunk.state.isGenerationCompleted()) return
  val testSuiteSnippetUID = chunk.state.testSuiteSnippetUID ?: return
  val chatSnippetEntity = testSuiteSnippetUID.byUidOrNull<AiChatSnippetEntity>() ?: return
  val testSuiteCode = chatSnippetEntity.document.text.charSequence().toString()

  FlowRow { FlowRowContent(chunk = chunk, scope = scope, generatedTestCode = testSuiteCode) }

  Spacer(Modifier.height(12.dp))

  Row(
    modifier = Modifier.fillMaxSize(),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The entity is passed along with the code because the save action needs both.
    UnitTestGenerationChunkRowContent(
      chunk = chunk,
      scope = scope,
      testSuiteCode = testSuiteCode,
      chatSnippetEntity = chatSnippetEntity,
      showDiffButton = showDiffButton
    )
  }
}
