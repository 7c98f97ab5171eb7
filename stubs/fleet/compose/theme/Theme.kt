// Stand-in for the host's Compose theme (fleet.compose.theme): the current theme as a composition local, surfaces and effects.
package fleet.compose.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import noria.Cell
import noria.model.Theme
import noria.model.TextSpec
import noria.model.ThemeKey

val LocalTheme: ProvidableCompositionLocal<Theme> = compositionLocalOf { Theme.Default }
@get:JvmName("getLocalThemeLower")
val localTheme: ProvidableCompositionLocal<Theme> get() = LocalTheme

val theme: Theme
  @Composable get() = LocalTheme.current

@Composable
@JvmName("themeOf")
fun theme(): Theme = LocalTheme.current

@Composable
@JvmName("currentTheme")
fun getTheme(): Theme = LocalTheme.current

@Composable
fun textSpec(key: ThemeKey<TextSpec>): TextSpec = LocalTheme.current[key]

/** How glyphs are drawn; one plain setting here. */
data class FontRasterizationSettings(val antialiasing: Boolean = true)

val LocalFontRasterizationSettings: ProvidableCompositionLocal<FontRasterizationSettings> = staticCompositionLocalOf { FontRasterizationSettings() }
@get:JvmName("getLocalFontRasterizationSettingsLower")
val localFontRasterizationSettings: ProvidableCompositionLocal<FontRasterizationSettings> get() = LocalFontRasterizationSettings

/** A side of a box, for resizing. */
enum class Edge { Start, Top, End, Bottom }

/** A background with an optional border, both in one shape (the host names these two ways). */
fun Modifier.surface(
  background: Color = Color.Transparent,
  borderWidth: Dp = 0.dp,
  borderColor: Color = Color.Transparent,
  borderShape: Shape = RectangleShape,
  color: Color? = null,
  border: Dp? = null,
  shape: Shape? = null,
): Modifier {
  val s = shape ?: borderShape
  val w = border ?: borderWidth
  val m = background(color ?: background, s)
  return if (w > 0.dp) m.border(w, borderColor, s) else m
}

/** Runs [block] off the UI thread while the caller stays composed. */
@Composable
fun LaunchedBackgroundEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  LaunchedEffect(*keys) { withContext(Dispatchers.Default) { block() } }
}

/** A cell whose value [producer] computes for [key], off the UI thread; null until it is ready. */
@Composable
fun <T> produceCell(key: Any?, producer: suspend CoroutineScope.() -> T?): Cell<T?> {
  val state by produceState<T?>(null, key) { value = withContext(Dispatchers.Default) { producer() } }
  return object : Cell<T?> {
    override val value: T? get() = state
  }
}
