/*
 * Wraps scratch creation as a function of a change scope, so `change` can turn generated test
 * suite code into a scratch document that takes its filename, media type and language from the
 * chunk.
 */
package fleet.ai.frontend.testspark.api

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.api.internal.ChatMessageChunk
import fleet.common.document.ScratchDocumentEntity
import fleet.common.document.createScratch

internal class CreateTestSuiteScratch(
  private val chunk: ChatMessageChunk.UnitTestGenerationChunk,
  private val testSuiteCode: String,
) : (ChangeScope) -> ScratchDocumentEntity {
  override fun invoke(change: ChangeScope): ScratchDocumentEntity {
    return change.createScratch(
      testSuiteCode,
      chunk.filename,
      mediaType = chunk.mediaType,
      codeLanguage = chunk.languageId,
    )
  }
}
