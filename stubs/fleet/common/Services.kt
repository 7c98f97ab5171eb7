// Stand-in for the host platform's common services (fleet.common): the file service of a host (over the local disk), the document service, progress, reporting and modes.
package fleet.common

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.exists
import fleet.api.FsApi
import fleet.api.HostId
import fleet.api.LocalFsApi
import fleet.kernel.change
import java.util.concurrent.CopyOnWriteArrayList

/** The file service of a host; the local host's reads and writes this machine's disk. */
data class FsService(override val eid: EID) : Entity, FsApi by LocalFsApi() {
  val hostId: HostId by HostAttr

  companion object : EntityType<FsService>(FsService::class, ::FsService) {
    val HostAttr = requiredTransient<HostId>("hostId", Indexing.UNIQUE)
  }
}

/** Opens documents of the workspace (see fleet.common.document.openTextDocument). */
class DocumentService private constructor() {
  companion object {
    private val workspace = DocumentService()
    fun workspaceDocumentService(): DocumentService = workspace
  }
}

/** A task shown as running while withProgress runs its body. */
data class SimpleProgressProvider(override val eid: EID) : Entity {
  val title: String by TitleAttr

  /** What this task shows now, or null once cancelled or never reported (see [HostProgresses]). */
  val progresses: List<fleet.api.BackendProgress>? get() = HostProgresses.shown[eid]?.let { listOf(it) }

  suspend fun update(f: (com.jetbrains.rhizomedb.ChangeScope, fleet.api.BackendProgress) -> fleet.api.BackendProgress) = HostProgresses.update(this, f)

  suspend fun cancelProgress(id: String) = HostProgresses.cancel(this, id)

  companion object : EntityType<SimpleProgressProvider>(SimpleProgressProvider::class, ::SimpleProgressProvider) {
    val TitleAttr = requiredTransient<String>("title")
  }
}

/** Runs [body] while a progress titled [title] is shown. */
suspend fun <T> withProgress(title: String, body: suspend (SimpleProgressProvider) -> T): T {
  val progress = change { new(SimpleProgressProvider) { it[SimpleProgressProvider.TitleAttr] = title } }
  try {
    return body(progress)
  }
  finally {
    change { if (progress.exists()) delete(progress) }
  }
}

/** The usage events the plug-in reported, kept in order so the host can print them. */
object HostReports {
  val events: MutableList<Any> = CopyOnWriteArrayList()
}

fun log(event: Any) {
  HostReports.events.add(event)
}

/** This host is not an internal build. */
fun isInternalMode(): Boolean = false
