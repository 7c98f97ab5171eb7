package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

data class InputHistory(override val eid: Int) : Entity {
  var key: String by KeyAttr
  var history: List<String> by HistoryAttr

  companion object : DurableEntityType<InputHistory>(InputHistory::class,
                                                          ::InputHistory) {
    /**
     * Unique index: no two history entities can share a key, so each key names exactly one history
     * list.
     */
    val KeyAttr = requiredValue("key", String.serializer(), Indexing.UNIQUE)
    val HistoryAttr = requiredValue("history", ListSerializer(String.serializer()))
  }
}
