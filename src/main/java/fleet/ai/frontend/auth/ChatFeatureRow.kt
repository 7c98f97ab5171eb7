/*
 * Shows one feature row: the chat icon, a 6 dp gap, then its caption.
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
 * Because this is a RowScope extension, it can only run inside a Row, which places the icon and
 * text side by side.
 */
private val ChatFeatureRow: @Composable RowScope.() -> Unit = {
    Icon(IconKeys.Ai.chat)
    Spacer(Modifier.width(6.dp))

    UiText("Chat with AI on programming topics")
}
