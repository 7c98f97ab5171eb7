// Stand-in for the host platform's trailing-space trimming (fleet.frontend.editor.actions): entities that name lines the trimming leaves alone.
package fleet.frontend.editor.actions

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.document.DocumentEntity

interface IgnoredLinesForTrimProvider : LegacyEntity {
  fun ignoredLineRanges(document: DocumentEntity): List<LongRange>
}

