/*
 * Shows one feature row: the code icon, a 6 dp gap, then its caption.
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
 * Needs a RowScope receiver, so it must be called inside a Row; the 6 dp spacer keeps the text off
 * the icon.
 */
private val GenerateCodeFeatureRow: @Composable RowScope.() -> Unit = {
    Icon(IconKeys.Ai.code)
    Spacer(Modifier.width(6.dp))

    UiText("Generate code and documentation")
}
