package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.getOrCreate

import fleet.frontend.run.impl.terminal.TerminalContext

internal class AskAiInputOverlayChange(private val context: TerminalContext, private val inputOffset: Long) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    val entity = change.getOrCreate(AIInputOverlayEntity::outputHolder, context.runNodeEntity) {
      outputHolder = context.runNodeEntity
      offset = inputOffset
      grabFocus = true
    }
    // An overlay that already existed is moved to the current input offset as well
    entity.offset = inputOffset
  }
}
