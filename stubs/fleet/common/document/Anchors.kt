// Stand-in for the host platform's document anchors (fleet.common.document): an offset in a document that moves with the edits made through the editor stand-in.
package fleet.common.document

import andel.operation.Sticky
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import com.jetbrains.rhizomedb.entities

/** An offset in [document]; text inserted right at it goes before it when [sticky] is RIGHT. */
data class LocalAnchor(override val eid: EID) : Entity {
  val document: DocumentEntity by DocumentAttr
  val offset: Long by OffsetAttr
  val sticky: Sticky by StickyAttr

  companion object : EntityType<LocalAnchor>(LocalAnchor::class, ::LocalAnchor) {
    val DocumentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE_BY)
    val OffsetAttr = requiredTransient<Long>("offset")
    val StickyAttr = requiredTransient<Sticky>("sticky")
  }
}

fun ChangeScope.createAnchor(document: DocumentEntity, offset: Long, id: Any? = null, bias: Sticky = Sticky.LEFT): LocalAnchor =
  new(LocalAnchor) {
    it[LocalAnchor.DocumentAttr] = document
    it[LocalAnchor.OffsetAttr] = offset
    it[LocalAnchor.StickyAttr] = bias
  }

/** Moves the anchors of [document] past [range] replaced by [length] chars. */
fun ChangeScope.shiftAnchors(document: DocumentEntity, range: TextRange, length: Int) {
  for (anchor in entities(LocalAnchor.DocumentAttr, document)) {
    val o = anchor.offset
    val moved = when {
      o > range.end || (o == range.end && range.start < range.end) -> o + length - range.length
      o == range.start && range.isEmpty() -> if (anchor.sticky == Sticky.RIGHT) o + length else o
      o > range.start -> range.start + length
      else -> o
    }
    if (moved != o) update(anchor) { it[LocalAnchor.OffsetAttr] = moved }
  }
}
