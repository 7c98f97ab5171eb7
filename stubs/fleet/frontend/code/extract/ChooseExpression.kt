// Stand-in for the host platform's expression chooser (fleet.frontend.code.extract): the popup that lets the user pick one of nested ranges; the host picks the first offered (the innermost) and keeps what it was offered so it can print it.
package fleet.frontend.code.extract

import andel.text.TextRange
import fleet.api.SymbolLocation
import fleet.common.document.EditorEntity
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CopyOnWriteArrayList

class ChosenExpression(val targetRange: TextRange)

object HostChoosers {
  val offered: MutableList<Pair<String, List<TextRange>>> = CopyOnWriteArrayList()
}

suspend fun chooseExpression(editor: EditorEntity, title: String, targets: List<SymbolLocation>, scope: CoroutineScope): ChosenExpression {
  val ranges = targets.map { it.rangeComputation() }
  HostChoosers.offered.add(title to ranges)
  return ChosenExpression(ranges.first())
}
