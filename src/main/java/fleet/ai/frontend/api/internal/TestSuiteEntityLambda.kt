/*
 * Creates a new TestSuiteEntity in a shared change, stored under the workspace database key and
 * linked to the chat by its uid. Text fields start empty, and the language and media type come
 * from the command's document.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.testspark.api.TestSuiteEntity
import fleet.common.document.getLanguageId
import fleet.common.document.getMediaType
import fleet.common.workspaceDbStorageKey
import fleet.kernel.Durable
import fleet.kernel.SharedChangeScope

internal class TestSuiteEntityLambda(
    private val chat: AiChatEntity,
    private val extension: String,
    private val command: AiChatCommand,
): (SharedChangeScope) -> TestSuiteEntity {
    override fun invoke(shared: SharedChangeScope): TestSuiteEntity {
        return shared.new(TestSuiteEntity) {
            it[Durable.storageKeyAttr] = workspaceDbStorageKey
            it[TestSuiteEntity.aiChatIdAttr] = chat.uid
            it[TestSuiteEntity.snippetAttr] = ""
            it[TestSuiteEntity.previousMessageSnippet] = ""
            // For extension "kt" the file name is TestSuite.kt, and an empty extension gives
            // "TestSuite.".
            it[TestSuiteEntity.filenameAttr] = "TestSuite.$extension"
            // The cast throws unless the command is GenerateUnitTests.
            it[TestSuiteEntity.languageIdAttr] = (command as AiChatCommand.GenerateUnitTests).documentUnderTest.getLanguageId()
            // The cast on the line above smart-casts command, so no second cast is needed here.
            it[TestSuiteEntity.mediaTypeAttr] = command.documentUnderTest.getMediaType()
            it[TestSuiteEntity.testDirectoryAttr] = ""
        }
    }
}
