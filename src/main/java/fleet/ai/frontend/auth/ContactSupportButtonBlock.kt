/*
 * Renders a large-style contact-support button whose clicks go to ContactSupportClickHandler.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button
import noria.NoriaContext

/**
 * The button is disabled whenever isAuthInProgress() returns true, so it cannot be clicked while
 * that holds.
 */
val ContactSupportButtonBlock: @Composable NoriaContext.() -> Unit = {
    val isButtonEnabled = !isAuthInProgress()
    val style = aiLargeButtonStyle()
    Button(
        "Contact Support…",
        style = style,
        isEnabled = isButtonEnabled,
        onClick = ContactSupportClickHandler
    )
}
