// Stand-in for the host platform's symbol locations (fleet.api): a range of a document, computed when asked.
package fleet.api

import andel.text.TextRange
import fleet.common.document.DocumentEntity

class SymbolLocation(val document: DocumentEntity, val rangeComputation: suspend () -> TextRange) {
  /** The range, computed now. */
  val targetRange: TextRange get() = kotlinx.coroutines.runBlocking { rangeComputation() }
}
