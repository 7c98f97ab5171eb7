// Stand-in for the host's text inputs (noria.ui.components): a BasicTextField bound to a state cell, with send on Enter and history on Up/Down.
package noria.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.FontRasterizationSettings
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.StateCell
import noria.model.TextSpec
import noria.model.TextStyleKeys
import noria.model.components.TextInputData
import noria.ui.events.HandlerScope
import noria.windowManagement.extensions.FontCollection

/** One line, or between [minLines] and [maxLines] lines. */
sealed class TextInputMode {
  object SingleLine : TextInputMode()
  data class MultiLine(val minLines: Int = 1, val maxLines: Int = Int.MAX_VALUE) : TextInputMode()
}

/** What lays a multi-line input's paragraphs out. */
data class ParagraphSoftWrapBuilder(
  val maxWidth: Float,
  val style: TextSpec,
  val fontCollection: FontCollection,
  val fontRasterizationSettings: FontRasterizationSettings,
  val density: Density,
)

fun createTextInputData(
  text: String = "",
  softWrap: Boolean = false,
  mode: TextInputMode = TextInputMode.SingleLine,
  softWrapBuilder: ParagraphSoftWrapBuilder? = null,
): TextInputData = TextInputData(mode = mode, softWrap = softWrap).withContent(text)

/** An input's text cell and what happens when it changes or is sent. */
class TextInputModel(
  val state: StateCell<TextInputData>,
  val onContentChange: HandlerScope.(String, Long) -> Unit = { _, _ -> },
  val onSend: HandlerScope.(String) -> Unit = {},
)

fun textInputModel(
  state: StateCell<TextInputData>,
  onContentChange: HandlerScope.(String, Long) -> Unit = { _, _ -> },
  onSend: HandlerScope.(String) -> Unit = {},
): TextInputModel = TextInputModel(state, onContentChange, onSend)

data class TextInputStateColors(val background: Color, val border: Color, val text: Color)

data class TextInputColors(val default: TextInputStateColors, val focused: TextInputStateColors, val disabled: TextInputStateColors)

enum class TextInputTextStyle { Neutral, Default, DefaultMultiline }

data class TextInputStyle(
  val colors: TextInputColors,
  val contentPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
  val contentPaddingValues: PaddingValues? = null,
  val height: Dp = Dp.Unspecified,
  val minHeight: Dp = 28.dp,
  val shape: Shape = RoundedCornerShape(4.dp),
  val textStyle: TextInputTextStyle = TextInputTextStyle.Default,
)

private val plainColors = TextInputColors(
  default = TextInputStateColors(Color.White, Color(0xFFC8C8C8), Color(0xFF1F1F1F)),
  focused = TextInputStateColors(Color.White, Color(0xFF3574F0), Color(0xFF1F1F1F)),
  disabled = TextInputStateColors(Color(0xFFF2F2F2), Color(0xFFE0E0E0), Color(0xFF9E9E9E)),
)

@Composable
fun defaultTextInputStyle(): TextInputStyle = TextInputStyle(plainColors)

/** The style of an input drawn inside another frame: no border of its own. */
@Composable
fun innerTextInputStyle(): TextInputStyle = TextInputStyle(plainColors.let { c ->
  c.copy(default = c.default.copy(border = Color.Transparent), focused = c.focused.copy(border = Color.Transparent), disabled = c.disabled.copy(border = Color.Transparent))
})

/**
 * A text input bound to [model]'s cell. Enter (without Shift) sends the text to [model] and [onEnterPress];
 * Up and Down walk [history]; Tab takes the completion [matchingRule] offers, shown after the text.
 */
@Composable
fun textInputWithHistory(
  model: TextInputModel,
  history: List<String>,
  onEnterPress: (String) -> Unit = {},
  modifier: Modifier? = null,
  placeholder: String? = null,
  leadingIcons: (@Composable NoriaContext.() -> Unit)? = null,
  trailingIcons: (@Composable NoriaContext.() -> Unit)? = null,
  suggestedCommands: List<Any?> = emptyList(),
  inlayRenderer: Any? = null,
  matchingRule: (String) -> String? = { null },
  textInputStyle: TextInputStyle = defaultTextInputStyle(),
  editorModel: Any? = null,
  enabled: Boolean = true,
) {
  val data = model.state.value
  val source = remember { MutableInteractionSource() }
  val focused by source.collectIsFocusedAsState()
  val historyIndex = remember { mutableIntStateOf(-1) }
  val colors = when {
    !enabled -> textInputStyle.colors.disabled
    focused -> textInputStyle.colors.focused
    else -> textInputStyle.colors.default
  }
  val value = TextFieldValue(data.content, TextRange(data.caretOffset.toInt().coerceIn(0, data.content.length)))
  val completion = matchingRule(data.content)?.takeIf { it.length > data.content.length && it.startsWith(data.content) }
  fun set(text: String) {
    model.state.update { it.withContent(text) }
    model.onContentChange(HandlerScope, text, text.length.toLong())
  }
  val textStyle = theme[if (textInputStyle.textStyle == TextInputTextStyle.Neutral) TextStyleKeys.default else TextStyleKeys.default].toTextStyle(colors.text)
  val multiLine = data.mode as? TextInputMode.MultiLine
  Row(
    (modifier ?: Modifier)
      .defaultMinSize(minHeight = textInputStyle.minHeight)
      .background(colors.background, textInputStyle.shape)
      .border(1.dp, colors.border, textInputStyle.shape)
      .padding(textInputStyle.contentPaddingValues ?: textInputStyle.contentPadding),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    leadingIcons?.invoke(NoriaContext)
    Box(Modifier.weight(1f)) {
      BasicTextField(
        value = value,
        onValueChange = { v ->
          historyIndex.intValue = -1
          model.state.update { it.withContent(v.text, v.selection.start.toLong()) }
          if (v.text != data.content) model.onContentChange(HandlerScope, v.text, v.selection.start.toLong())
        },
        enabled = enabled,
        textStyle = textStyle,
        singleLine = multiLine == null,
        minLines = multiLine?.minLines ?: 1,
        maxLines = multiLine?.maxLines ?: 1,
        interactionSource = source,
        modifier = Modifier.fillMaxWidth().onPreviewKeyEvent { e ->
          if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
          when {
            e.key == Key.Enter && !e.isShiftPressed -> {
              val text = model.state.value.content
              model.onSend(HandlerScope, text)
              onEnterPress(text)
              true
            }
            e.key == Key.Tab && completion != null -> { set(completion); true }
            e.key == Key.DirectionUp && history.isNotEmpty() && (data.content.isEmpty() || historyIndex.intValue >= 0) -> {
              historyIndex.intValue = (historyIndex.intValue + 1).coerceAtMost(history.lastIndex)
              set(history[historyIndex.intValue]); true
            }
            e.key == Key.DirectionDown && historyIndex.intValue >= 0 -> {
              historyIndex.intValue -= 1
              set(if (historyIndex.intValue >= 0) history[historyIndex.intValue] else ""); true
            }
            else -> false
          }
        },
      )
      when {
        data.content.isEmpty() && placeholder != null -> BasicText(placeholder, style = textStyle.copy(color = colors.text.copy(alpha = 0.5f)))
        completion != null -> BasicText(data.content + completion.drop(data.content.length), style = textStyle.copy(color = colors.text.copy(alpha = 0.35f)))
      }
    }
    trailingIcons?.invoke(NoriaContext)
  }
}
