/*
 * Shows one feature row: the terminal icon, a 6 dp gap, then its caption.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.frontend.icons.IconKeys

/**
 * This is a RowScope extension, so it must run inside a Row; the spacer adds 6 dp between the icon
 * and the text.
 */
private val TerminalFeatureRow: @Composable RowScope.() -> Unit = {
    Icon(IconKeys.Ai.terminal)
    Spacer(Modifier.width(6.dp))

    UiText("Get help in terminal")
}
