// Stand-in for the host's icons (fleet.compose.theme.components): no art here, so each icon is one small solid shape in a colour per kind.
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import noria.model.ThemeKey

/** Names an icon: a theme key whose value is the icon's name; its kind picks the placeholder's shape and colour. */
typealias IconKey = ThemeKey<String>

val IconKey.kind: IconKind get() = IconKind.of(default)

enum class IconKind(val color: Color, val shape: Shape) {
  Action(Color(0xFF3574F0), RoundedCornerShape(2.dp)),
  Ai(Color(0xFF7B4FE4), CircleShape),
  Status(Color(0xFFE08800), GenericShape { size, _ -> moveTo(size.width / 2, 0f); lineTo(size.width, size.height); lineTo(0f, size.height); close() }),
  Error(Color(0xFFD32F2F), CircleShape),
  File(Color(0xFF2E8B57), RoundedCornerShape(1.dp)),
  Person(Color(0xFF00897B), CircleShape),
  Other(Color(0xFF6E6E6E), RoundedCornerShape(3.dp));

  companion object {
    fun of(id: String): IconKind = id.lowercase().let {
      when {
        it.startsWith("ai") || it.contains("assistant") -> Ai
        "error" in it -> Error
        "warning" in it || "info" in it || "progress" in it -> Status
        "file" in it || "folder" in it || "docker" in it -> File
        "user" in it -> Person
        "close" in it || "copy" in it || "run" in it || "stop" in it || "send" in it || "reload" in it || "arrow" in it ||
          "expand" in it || "collapse" in it || "mention" in it || "more" in it -> Action
        else -> Other
      }
    }
  }
}

/** The icon's placeholder: a solid shape of the icon's kind; a colour under "icon" in [params] (or its aliases) replaces the kind's. */
@Composable
fun Icon(
  icon: IconKey? = null,
  size: DpSize = DpSize(16.dp, 16.dp),
  modifier: Modifier = Modifier,
  params: Map<String, Color> = emptyMap(),
  replaceColors: Map<String, Color> = emptyMap(),
  colors: Map<String, Color> = emptyMap(),
  displayOptions: Map<String, Color> = emptyMap(),
  rotation: Float = 0f,
  key: IconKey? = null,
  tint: Color? = null,
  iconSize: DpSize? = null,
) {
  val k = icon ?: key ?: IconKey("unknown", "unknown")
  val color = tint ?: (params + replaceColors + colors + displayOptions)["icon"] ?: k.kind.color
  Box(modifier.size(iconSize ?: size), contentAlignment = Alignment.Center) {
    Box(Modifier.size((iconSize ?: size) * 0.75f).rotate(rotation).background(color, k.kind.shape))
  }
}
