// Stand-in for the host platform's progress reports (fleet.common): the title and message a running task shows, kept per task so the host can print them.
package fleet.common

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import fleet.api.BackendProgress
import fleet.kernel.change
import java.util.concurrent.ConcurrentHashMap

/** The progress each running task shows, by the task's entity. */
object HostProgresses {
  val shown: MutableMap<EID, BackendProgress> = ConcurrentHashMap()

  suspend fun update(task: SimpleProgressProvider, f: (ChangeScope, BackendProgress) -> BackendProgress) {
    change {
      shown[task.eid] = f(this, shown[task.eid] ?: BackendProgress("progress-${task.eid}", task.title))
    }
  }

  fun cancel(task: SimpleProgressProvider, id: String) {
    shown.entries.removeIf { it.key == task.eid && it.value.id == id }
  }
}
