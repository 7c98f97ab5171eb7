/*
 * Within a change, it records the suite's current snippet as previousMessageSnippet, which
 * unitTestChunks later passes on trimmed.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.testspark.api.TestSuiteEntity

internal class PreviousSnippetUpdate(private val testSuiteEntity: TestSuiteEntity) : (ChangeScope) -> Unit {
    override fun invoke(changeScope: ChangeScope) {
        testSuiteEntity.previousMessageSnippet = testSuiteEntity.snippet
    }
}
