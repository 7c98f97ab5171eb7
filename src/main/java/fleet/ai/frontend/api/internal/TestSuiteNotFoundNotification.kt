/*
 * Given a change scope, it raises an error notification saying the test suite file is missing.
 */
package fleet.ai.frontend.api.internal

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.notifications.createErrorNotification

internal val TestSuiteNotFoundNotification = { ce: ChangeScope ->
    ce.createErrorNotification(
        "File with the test suite not found. Cannot continue this unit test generation session."
    )
}
