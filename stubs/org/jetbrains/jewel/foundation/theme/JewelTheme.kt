// Stand-in for Jewel's theme (org.jetbrains.jewel.foundation.theme): plain readable text colours and the content colour.
package org.jetbrains.jewel.foundation.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

class TextColors(val normal: Color, val info: Color, val error: Color, val warning: Color, val disabled: Color)

class GlobalColors(val text: TextColors)

object JewelTheme {
  /**
   * Fixed colours here; Jewel reads them from the current theme.
   */
  val globalColors = GlobalColors(
    TextColors(normal = Color(0xFF1F1F1F), info = Color(0xFF0B57D0), error = Color(0xFFD32F2F), warning = Color(0xFFB07000), disabled = Color(0xFF9E9E9E))
  )
}

val LocalContentColor: ProvidableCompositionLocal<Color> = compositionLocalOf { Color(0xFF1F1F1F) }
