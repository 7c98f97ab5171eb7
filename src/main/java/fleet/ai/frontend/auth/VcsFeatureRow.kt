/*
 * Shows one feature row: the VCS icon, a 6 dp gap, then its caption.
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
 * This needs a RowScope receiver, so it only runs inside a Row, which lays the icon and caption
 * out horizontally.
 */
private val VcsFeatureRow: @Composable RowScope.() -> Unit = {
    Icon(IconKeys.Ai.vcs)
    Spacer(Modifier.width(6.dp))

    UiText("Summarize commit changes")
}
