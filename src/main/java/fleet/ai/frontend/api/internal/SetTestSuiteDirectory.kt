/*
 * Sets a test suite's test directory inside the given change scope, clearing it when given null.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope
import fleet.ai.frontend.testspark.api.TestSuiteEntity

internal class SetTestSuiteDirectory(private val testSuiteEntity: TestSuiteEntity,
                            private val testDirectory: String?) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    testSuiteEntity.testDirectory = testDirectory
  }
}
