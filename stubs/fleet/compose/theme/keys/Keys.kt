// Stand-in for the host's theme keys (fleet.compose.theme.keys): plain readable colours on a light background.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import noria.model.ThemeKey

typealias TextStyleKeys = noria.model.TextStyleKeys

private fun key(id: String, argb: Long) = ThemeKey(id, Color(argb))

object ThemeKeys {
  val textPrimary = key("text.primary", 0xFF1F1F1F)
  val textSecondary = key("text.secondary", 0xFF5A5A5A)
  val textDimmed = key("text.dimmed", 0xFF7A7A7A)
  val backgroundPrimary = key("background.primary", 0xFFFFFFFF)
  val backgroundSecondary = key("background.secondary", 0xFFF2F2F2)
  val EditorBackground = key("editor.background", 0xFFFFFFFF)
  val border = key("border", 0xFFC8C8C8)
  val popupBackground = key("popup.background", 0xFFFFFFFF)
  val popupBorder = key("popup.border", 0xFFB0B0B0)
  val completionMatchText = key("completion.match.text", 0xFF0B57D0)
  val completionMatchBackground = key("completion.match.background", 0xFFE3ECFD)
  val listItemTextDefault = key("list.item.text", 0xFF1F1F1F)
  val listHoveredItemBackground = key("list.item.hovered", 0xFFEDEDED)
  val listItemBackgroundSelected = key("list.item.selected", 0xFFD3E2FC)
  val secondaryButtonBackgroundHovered = key("button.secondary.hovered", 0xFFE6E6E6)
  val SecondaryButtonTextDisabled = key("button.secondary.text.disabled", 0xFF9E9E9E)
  val linkText = key("link.text", 0xFF0B57D0)
}

object ThemeColorKeys {
  val editor_background = key("editor.background", 0xFFFFFFFF)
  val editorLineNumbers_background = key("editor.lineNumbers.background", 0xFFF7F7F7)
}
