package fleet.ai.frontend.providers.document

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.takeIfExists
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentRetainer
import fleet.frontend.navigation.openTextDocument
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.collect
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.query
import kotlinx.coroutines.delay
import kotlin.time.Duration
import kotlin.time.TimeMark
import kotlin.time.TimeSource

fun ContributionScope.registerProvidedDocumentCaching() {
  worker {
    each(DocumentCacheEntity).launchOnEach { documentCacheEntity: DocumentCacheEntity ->
      val lastAccessQuery = query { documentCacheEntity.lastAccessTime }
      lastAccessQuery.collect { prevAccessTime: TimeMark ->
        // Each new access restarts the wait; the entry is dropped only if it wasn't accessed during the whole keep-alive timeout.
        delay(documentCacheEntity.keepAliveTimeout)
        change {
          // The entry survives if any access during the wait changed lastAccessTime, since the
          // comparison then fails.
          if (documentCacheEntity.lastAccessTime == prevAccessTime) delete(documentCacheEntity)
        }
      }
    }
  }
}

/**
 * Opens the [fileAddress] document and keeps it cached.
 *
 * The [keepAliveTimeout] is the time the cached document is kept after its last access.
 */
private suspend fun openTextDocumentKeepAliveOrNull(fileAddress: FileAddress, keepAliveTimeout: Duration): DocumentEntity? {
  // Ensures the document cache entity is created.
  val documentCacheEntity = existingCacheEntity(fileAddress) ?: newCacheEntity(fileAddress, keepAliveTimeout)

  // Returns the document held by the cache entity's retainer.
  return documentCacheEntity?.retainer?.document
}

suspend fun openTextDocumentKeepAlive(fileAddress: FileAddress, keepAliveTimeout: Duration): DocumentEntity {
  // Retries until a retained document is obtained.
  var document: DocumentEntity? = null
  // Null when the entity was deleted between lookup or creation and the read, or holds no retained
  // document, so the attempt repeats.
  while (document == null) {
    document = openTextDocumentKeepAliveOrNull(fileAddress, keepAliveTimeout)
  }
  return document
}


private fun ChangeScope.updateExisting(
  documentCacheEntity: DocumentCacheEntity,
): DocumentCacheEntity? = documentCacheEntity.takeIfExists()?.also {
  update(it) { builder ->
    builder.set(DocumentCacheEntity.lastAccessTime, TimeSource.Monotonic.markNow())
  }
}

private suspend fun existingCacheEntity(fileAddress: FileAddress): DocumentCacheEntity? {
  // Looked up outside the change, so updateExisting has to recheck that the entity still exists.
  val documentCacheEntity = entity(DocumentCacheEntity.fileAddress, fileAddress) ?: return null
  return change {
    updateExisting(documentCacheEntity)
  }
}


private suspend fun newCacheEntity(fileAddress: FileAddress, keepAliveTimeout: Duration): DocumentCacheEntity? = openTextDocument(fileAddress) { document ->
  change {
    // Another caller may have created the cache entity for the same `fileAddress` in the meantime.
    var cacheEntity = entity(DocumentCacheEntity.fileAddress, fileAddress)
    // An entry that expired meanwhile yields null, and a fresh one is created below.
    cacheEntity = cacheEntity?.let { updateExisting(it) }
    cacheEntity ?: run {
      val retainer = DocumentRetainer(this, document)
      new(DocumentCacheEntity) { builder ->
        builder.set(DocumentCacheEntity.fileAddress, fileAddress)
        builder.set(DocumentCacheEntity.retainer, retainer)
        builder.set(DocumentCacheEntity.keepAliveTimeout, keepAliveTimeout)
        // Marks creation as the first access, so the keep-alive countdown starts right away.
        builder.set(DocumentCacheEntity.lastAccessTime, TimeSource.Monotonic.markNow())
      }
    }
  }
}
