/*
 * For a GenerateUnitTests command, looks up the test directory of the document under test and
 * records it on the test suite entity in a change.
 */
package fleet.ai.frontend.api.internal

import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.testspark.api.TestSuiteEntity
import fleet.ai.frontend.testspark.api.requestTestDirectory
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope

internal class GenerateTestsLambda (
    private val command: AiChatCommand,
    private val testSuiteEntity: TestSuiteEntity,
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This cast throws for any other kind of command.
        val documentUnderTest = (command as AiChatCommand.GenerateUnitTests).documentUnderTest
        // A failed or empty lookup falls back to an empty directory
        val testDirectory = requestTestDirectory(documentUnderTest).getOrNull() ?: ""
        change(SetTestSuiteDirectory(testSuiteEntity, testDirectory))
    }
}
