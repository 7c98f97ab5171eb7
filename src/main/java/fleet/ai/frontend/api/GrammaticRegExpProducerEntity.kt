/*
 * Stores one GrammaticRegExpProducer per language in the rhizome database, and the index on
 * Language lets the producer be found by its LanguageId.
 */
package fleet.ai.frontend.api

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.api.workspace.document.LanguageId

internal data class GrammaticRegExpProducerEntity(override val eid: EID) : Entity {

  val language: LanguageId by Language
  val producer: GrammaticRegExpProducer by Producer

  companion object : EntityType<GrammaticRegExpProducerEntity>(GrammaticRegExpProducerEntity::class, ::GrammaticRegExpProducerEntity) {

    /**
     * UNIQUE indexing allows at most one entity per language value and enables the lookup by that
     * value.
     */
    val Language = requiredTransient<LanguageId>("language", indexing = Indexing.UNIQUE)
    val Producer = requiredTransient<GrammaticRegExpProducer>("producer")

  }

}
