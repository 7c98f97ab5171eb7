/*
 * Saves generated test suite code as a file. It first creates a scratch document holding the code
 * in its own change. It then works out a target directory from the snippet's workspace root and
 * the suite entity's recorded test directory, and passes both to `saveDocument`. A notification
 * follows only on success.
 */
package fleet.ai.frontend.testspark.api

import fleet.ai.frontend.api.internal.AiChatSnippetEntity
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.common.fileAddress
import fleet.common.fs.findWorkspaceRootEntity
import fleet.frontend.editor.actions.saveDocument
import fleet.kernel.byUidOrNull
import fleet.kernel.change
import fleet.kernel.waitForNotNull

internal suspend fun saveTestSuite(chatSnippetEntity: AiChatSnippetEntity, chunk: ChatMessageChunk.UnitTestGenerationChunk, testSuiteCode: String) {
  val scratch =  change(CreateTestSuiteScratch(chunk, testSuiteCode))

  // Test directory of the suite inside the snippet's workspace root, if there is one
  val directoryAddress = findWorkspaceRootEntity(chatSnippetEntity.document)?.let {
    // Suspends until the workspace root's file system service becomes available.
    val fsService = waitForNotNull(WorkspaceFsServiceLookup(it))
    val testSuiteEntity = chunk.testSuiteEntityId.byUidOrNull<TestSuiteEntity>()
    // If there is no suite entity or no recorded test directory, the path falls back to an empty
    // string.
    val testDirectory = testSuiteEntity?.testDirectory ?: ""
    // A failed address lookup gives null, as a missing workspace root does, so `saveDocument` then
    // gets no address.
    fileAddress(fsService, testDirectory).getOrNull()
  }
  val saved = saveDocument(name =  chunk.filename, address = directoryAddress, document =  scratch.document)
  if (saved) {
    change(SaveSuccessNotification)
  }
}
