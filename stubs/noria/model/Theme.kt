// Stand-in for the host's theme model (noria.model): keys with plain readable defaults, and themes that patch them.
package noria.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** A themed value with its default. */
open class ThemeKey<T>(val id: String, val default: T) {
  override fun toString() = id
}

/** An icon's key named by its id alone. */
fun ThemeKey(id: String): ThemeKey<String> = ThemeKey(id, id)

/** The look of a span of text. */
data class TextSpec(
  val fontSize: TextUnit = 13.sp,
  val fontWeight: FontWeight = FontWeight.Normal,
  val fontFamily: FontFamily = FontFamily.Default,
  val letterSpacing: TextUnit = TextUnit.Unspecified,
  val fontFeatures: Map<Any, Int> = emptyMap(),
  val lineHeight: TextUnit = TextUnit.Unspecified,
) {
  val fontSpec: FontSpec get() = FontSpec(fontSize, fontWeight, fontFamily)

  fun toTextStyle(color: Color = Color.Unspecified): TextStyle = TextStyle(
    color = color, fontSize = fontSize, fontWeight = fontWeight, fontFamily = fontFamily, letterSpacing = letterSpacing,
    lineHeight = lineHeight,
    fontFeatureSettings = fontFeatures.entries.joinToString(", ") { "\"${it.key}\" ${it.value}" }.ifEmpty { null },
  )
}

data class FontSpec(val size: TextUnit, val weight: FontWeight, val family: FontFamily)

class TextStyleKey(id: String, default: TextSpec) : ThemeKey<TextSpec>(id, default) {
  fun small(): TextStyleKey = TextStyleKey("$id.small", default.copy(fontSize = default.fontSize * 0.85f))
}

object TextStyleKeys {
  val default = TextStyleKey("default", TextSpec())
  val small = TextStyleKey("small", TextSpec(fontSize = 11.sp))
  val Medium = TextStyleKey("medium", TextSpec(fontWeight = FontWeight.Medium))
  val defaultSemiBold = TextStyleKey("defaultSemiBold", TextSpec(fontWeight = FontWeight.SemiBold))
  val header = TextStyleKey("header", TextSpec(fontSize = 16.sp, fontWeight = FontWeight.SemiBold))
  val header3 = TextStyleKey("header3", TextSpec(fontSize = 14.sp, fontWeight = FontWeight.SemiBold))
  val header2Bold = TextStyleKey("header2Bold", TextSpec(fontSize = 15.sp, fontWeight = FontWeight.Bold))
  val code = TextStyleKey("code", TextSpec(fontFamily = FontFamily.Monospace))
}

/** A set of themed values: each key gives its own value here or its default. */
class Theme(private val values: Map<String, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: ThemeKey<T>): T = if (values.containsKey(key.id)) values[key.id] as T else key.default

  fun textSpec(key: ThemeKey<TextSpec>): TextSpec = this[key]

  fun patch(vararg pairs: Pair<ThemeKey<*>, Any?>): Theme = Theme(values + pairs.map { it.first.id to it.second })

  inline fun withPatch(f: Patch.() -> Unit): Theme = Patch().apply(f).let { patched(it.values) }

  @PublishedApi
  internal fun patched(more: Map<String, Any?>): Theme = Theme(values + more)

  class Patch {
    @PublishedApi internal val values = mutableMapOf<String, Any?>()
    operator fun <T> set(key: ThemeKey<T>, value: T) {
      values[key.id] = value
    }
  }

  companion object {
    val Default = Theme()
  }
}

/** A colour of the editor's scheme. */
class EditorColor(id: String, default: Color) {
  val key = ThemeKey("editor.$id", default)
}

class EditorScheme {
  val error = EditorColor("error", Color(0xFFD32F2F))
  val transparent = EditorColor("transparent", Color.Transparent)
  val aiGenerated = EditorColor("aiGenerated", Color(0x2244AA66))
}

val editorScheme = EditorScheme()

@JvmName("currentEditorScheme")
fun getEditorScheme(): EditorScheme = editorScheme
