// Stand-in for Jewel's components (org.jetbrains.jewel.ui.component): icons as placeholder shapes, texts as BasicText.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import noria.model.ThemeKey
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.icon.IconKey

@Composable
fun Icon(key: IconKey, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
  val params = if (tint == Color.Unspecified) emptyMap() else mapOf("icon" to tint)
  // Ignores contentDescription and draws a placeholder keyed by the path's last segment, whereas
  // Jewel's Icon loads the image and sets the description.
  fleet.compose.theme.components.Icon(ThemeKey(key.path, key.path.substringAfterLast('/')), modifier = modifier, params = params)
}

@Composable
fun Text(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified, style: TextStyle = TextStyle.Default) {
  val c = if (color != Color.Unspecified) color else if (style.color != Color.Unspecified) style.color else LocalContentColor.current
  BasicText(text, modifier, style = style.merge(TextStyle(color = c, fontSize = if (style.fontSize.isSpecified) style.fontSize else 13.sp)))
}
