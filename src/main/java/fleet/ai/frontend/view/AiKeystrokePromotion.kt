package fleet.ai.frontend.view

import noria.NoriaContext
import noria.ReadScope
import noria.model.Keymap
import noria.model.Trigger

/**
 * A shortcut shown in an empty chat: its keys, what it does and where it works.
 */
class AiKeystrokePromotion(val keystroke: ReadScope.() -> List<String>, val name: String, val location: String) {
  fun shortcut(scope: ReadScope): List<String> = scope.keystroke()
}

/** The keys the keymap binds to [trigger]. */
fun toShortcut(scope: ReadScope, trigger: Trigger): List<String> = Keymap.keystrokes(trigger)

/** How to reach the input's history. */
fun historyPlaceHolder(scope: ReadScope): String = "Use ↑ and ↓ for the history."

fun NoriaContext.historyPlaceHolder(): String = historyPlaceHolder(this)
