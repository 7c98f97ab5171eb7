/*
 * Caret callback that moves the caret to the line's first char plus the indent's length. For
 * example, a line starting at char 40 with a four-char indent gives 44.
 */
package fleet.ai.frontend.editor

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.text.TextLine

internal class MoveCaretPastIndent(private val currentLine: TextLine, private val indent: String) : (Caret) -> Caret? {
  override fun invoke(caret: Caret): Caret? {
    return caret.move(CaretPosition(currentLine.fromChar + indent.length))
  }
}
