package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.takeIfExists
import fleet.common.run.api.RunNodeEntity
import fleet.frontend.run.impl.terminal.TerminalContext
import fleet.frontend.run.impl.terminal.view.TerminalToolbarButtonEntity
import fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity
import fleet.kernel.change
import kotlinx.coroutines.Job
import noria.model.Trigger
import noria.model.buildAction

/** Shown after a command while the AI works on it. */
interface ProgressOverlayEntity : TerminalTextOverlayEntity

/** Offers to fix the failed command of [runNode], at its prompt. */
interface FixCommandHintOverlayEntity : TerminalTextOverlayEntity {
  var runNode: RunNodeEntity
}

internal class AIInputOverlayEntityGeneratedSchema(
  val outputHolderAttr: Long,
  val grabFocusAttr: Long,
  val offsetAttr: Long,
  val dndHandlerAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean) = AIInputOverlayEntityGeneratedImpl(eid, initialized, this)
}

/** A Stop Generating button on the terminal that cancels [job]; it goes away when the job ends. */
internal fun ChangeScope.createStopButton(context: TerminalContext, job: Job) {
  val stopAction = buildAction(Trigger("ai.terminal.stopGenerating"), "Stop Generating", StopActionBuilder(context.runNodeEntity, job))
  val button = new(TerminalToolbarButtonEntity::class) {
    outputHolder = context.runNodeEntity
    action = stopAction
    content = { StopButtonContent(stopAction)(it) }
  }
  job.invokeOnCompletion { change { button.takeIfExists()?.delete() } }
}
