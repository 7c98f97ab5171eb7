/*
 * Holds one database entity per cached file address, pairing the retainer that keeps the document
 * open with its keep-alive timeout and the time mark of its last access. All four attributes are
 * declared required and transient, so an entity must be created with every value set.
 */
package fleet.ai.frontend.providers.document

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.api.FileAddress
import fleet.common.document.DocumentRetainer
import kotlin.time.Duration
import kotlin.time.TimeMark

/**
 * Keeps the document of [fileAddress] open until it is not accessed for [keepAliveTimeout].
 */
data class DocumentCacheEntity(override val eid: EID) : Entity {
  val fileAddress: FileAddress by DocumentCacheEntity.fileAddress
  val retainer: DocumentRetainer by DocumentCacheEntity.retainer
  val keepAliveTimeout: Duration by DocumentCacheEntity.keepAliveTimeout
  /**
   * The time elapsed since this mark, compared with keepAliveTimeout, tells whether the entry has
   * gone unused too long.
   */
  val lastAccessTime: TimeMark by DocumentCacheEntity.lastAccessTime

  companion object : EntityType<DocumentCacheEntity>(DocumentCacheEntity::class, ::DocumentCacheEntity) {
    /**
     * Unique indexing lets each file address belong to at most one entity, so a lookup by address
     * finds a single entry.
     */
    val fileAddress = requiredTransient<FileAddress>("fileAddress", Indexing.UNIQUE)
    val retainer = requiredTransient<DocumentRetainer>("retainer")
    val keepAliveTimeout = requiredTransient<Duration>("keepAliveTimeout")
    val lastAccessTime = requiredTransient<TimeMark>("lastAccessTime")
  }
}
