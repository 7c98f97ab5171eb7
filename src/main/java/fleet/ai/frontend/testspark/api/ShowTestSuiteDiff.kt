/*
 * Opens a read-only diff tab in the last focused window, with the chunk's previous content on the
 * left and the current test suite text on the right. The right side comes from the document that
 * `getOrCreateTestSuiteDocument` returns for the chunk's entity id, not from `testSuiteCode`
 * directly. Both sides share the chunk's language and media type, so they are highlighted the same
 * way.
 */
package fleet.ai.frontend.testspark.api

import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.navigation.frontend.api.DiffLocation
import fleet.navigation.frontend.api.DiffSideLocation
import fleet.navigation.frontend.api.DiffSideLocationTitle
import fleet.navigation.frontend.api.diffTabTypeId

internal suspend fun showTestSuiteDiff(
  chunk: ChatMessageChunk.UnitTestGenerationChunk,
  testSuiteCode: String,
) {
  val testSuiteDocument = getOrCreateTestSuiteDocument(
    chunk.testSuiteEntityId,
    testSuiteCode,
    chunk.filename,
    chunk.languageId,
    chunk.mediaType,
  )

  val leftSide = DiffSideLocation.Text(
    DiffSideLocationTitle.Text("Previous"),
    chunk.previousContent,
    isEditable = false,
    languageId = chunk.languageId,
    mediaType = chunk.mediaType
  )

  val rightSide = DiffSideLocation.Text(
    DiffSideLocationTitle.Text("Current"),
    testSuiteDocument.document.text.charSequence().toString(),
    isEditable = false,
    languageId = chunk.languageId,
    mediaType = chunk.mediaType,
  )
  val diffTitle = "Changes"

  val diffLocation = DiffLocation(diffTitle, leftSide, rightSide)
  val windowId = lastFocusedWindow()
  navigate(diffTabTypeId, diffLocation, ShowOpts(windowId = windowId))
}
