/*
 * Stacks the log-in button above the contact-support button for an access-error screen.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.ui.withModifier

/**
 * An 8 dp spacer separates the two buttons, and withModifier holds the support button at a 268 dp
 * width.
 */
private val AccessErrorScreenBlock: @Composable NoriaContext.() -> Unit = {
    logInButton()

    Spacer(Modifier.height(8.dp))

    withModifier(Modifier.width(268.dp), ContactSupportButtonBlock)
}
