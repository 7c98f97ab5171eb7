// Stand-in for the host platform's editor layout (andel.editor): what an editor shows besides its text (inlays, interlines, folds) and its line cache.
package andel.editor

import andel.intervals.Intervals
import andel.lines.Inlay
import andel.lines.LinesCache
import andel.text.Text

/** The text of an edited document. */
class SimpleDocument(val text: Text)

data class SimpleEditorLayout(
  val inlays: Intervals<Inlay> = Intervals(emptyList()),
  val linesCache: LinesCache = LinesCache(emptyList()),
  val interlines: Intervals<Any?> = Intervals(emptyList()),
  val folds: Intervals<Any?> = Intervals(emptyList()),
)
