/*
 * Draws the empty-state AI icon at 40 by 40 dp, tinted from the theme's aiIconBackground color.
 */
package fleet.ai.frontend.auth

import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.Icon
import fleet.compose.theme.getTheme
import fleet.compose.theme.graphics.applyAlpha
import fleet.frontend.icons.IconKeys

/**
 * One theme color drives both layers: at alpha 0.1 it fills a circle behind the icon, and at alpha
 * 0.6 it is passed as the "icon" display option. Changing aiIconBackground therefore recolors both
 * layers.
 */
internal val InfoScreenIconContent: @Composable BoxScope.() -> Unit = {
    val AiBackgroundColor = getTheme()[AiThemeKeys.aiIconBackground]
    Icon(
        key = IconKeys.Ai.emptyState,
        size = DpSize(40.dp, 40.dp),
        modifier = Modifier
            .background(AiBackgroundColor.applyAlpha(0.1f), CircleShape),
        displayOptions = mapOf("icon" to AiBackgroundColor.applyAlpha(0.6f))
    )
}
