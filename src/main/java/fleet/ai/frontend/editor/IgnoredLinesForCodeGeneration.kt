/*
 * Keeps the lines of a code generation out of trimming in its editor's document.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.CascadeDeleteBy

import fleet.common.document.DocumentEntity
import fleet.frontend.editor.actions.IgnoredLinesForTrimProvider

import kotlin.ranges.LongRange

interface IgnoredLinesForCodeGeneration : IgnoredLinesForTrimProvider {
  /**
   * This entity is deleted together with its code generation.
   */
  @CascadeDeleteBy
  var codeGeneration: AiCodeGenerationEntity

  override fun ignoredLineRanges(document: DocumentEntity): List<LongRange> {
    if (codeGeneration.editor.document != document) {
      return emptyList()
    }
    val generatedRange = codeGeneration.range() ?: return emptyList()
    val currentText = document.text
    return listOf(
      LongRange(
        start = currentText.lineAtCharOffset(generatedRange.start).lineNumber.toLong(),
        endInclusive = currentText.lineAtCharOffset(generatedRange.end).lineNumber.toLong(),
      )
    )
  }
}
