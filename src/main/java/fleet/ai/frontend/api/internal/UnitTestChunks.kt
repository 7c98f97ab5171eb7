/*
 * Rebuilds a chat message's chunks for unit test generation. The last code snippet is taken out of
 * the plain chunks, and its text is copied into the test suite entity and document when its
 * snippet entity exists. A generation chunk pointing at that snippet is then appended. With no
 * code snippet, the chunks come back without a generation chunk.
 */
package fleet.ai.frontend.api.internal

import andel.operation.Operation
import fleet.ai.frontend.testspark.api.TestGenerationState
import fleet.ai.frontend.testspark.api.TestSuiteDocumentEntity
import fleet.ai.frontend.testspark.api.TestSuiteEntity
import fleet.frontend.document.mutate
import fleet.kernel.byUidOrNull
import fleet.kernel.change
import kotlin.text.trimIndent

internal suspend fun unitTestChunks(
    chatMessage: ChatMessageEntity,
    result: TestGenerationState,
    testSuiteDocument: TestSuiteDocumentEntity,
    testSuiteEntity: TestSuiteEntity
): List<ChatMessageChunk> {
    val allChunks = buildChunkedMessage(chatMessage)
    val mutableChunks = allChunks.toMutableList()
    // The last code snippet is dropped from the message chunks; it is carried by the test generation chunk
    val lastCodeSnippetIndex = mutableChunks.indexOfLast { it is ChatMessageChunk.CodeSnippet }
    var chunks: List<ChatMessageChunk> = if (lastCodeSnippetIndex != -1) {
        mutableChunks.removeAt(lastCodeSnippetIndex)
        mutableChunks
    } else mutableChunks
    val snippet = allChunks.filterIsInstance<ChatMessageChunk.CodeSnippet>().lastOrNull()
    // This is also reached when the last snippet has no UID, which returns the chunks without a
    // generation chunk.
    val snippetUid = snippet?.chatSnippetEntityUID ?: return chunks
    val snippetEntity = snippetUid.byUidOrNull<AiChatSnippetEntity>()
    // A missing snippet entity skips the sync, but the generation chunk is still appended with its
    // UID.
    if (snippetEntity != null) {
        val testSuiteCode = snippetEntity.document.text.charSequence().toString()
        change {
            testSuiteEntity.snippet = testSuiteCode
            testSuiteDocument.document.mutate(this) {
                // Replaces the whole document text from offset 0 with the snippet code in a single
                // edit.
                edit(
                    Operation.replaceAt(
                        0,
                        text.charSequence().toString(),
                        testSuiteCode,
                        text.charsCount()
                    )
                )
            }
        }
    }
    chunks = chunks + ChatMessageChunk.UnitTestGenerationChunk(
        result.copy(testSuiteSnippetUID = snippetUid),
        testSuiteDocument.testSuiteEntityId,
        testSuiteEntity.filename,
        testSuiteEntity.previousMessageSnippet.trimIndent(),
        testSuiteEntity.languageId,
        testSuiteEntity.mediaType
    )
    return chunks
}
