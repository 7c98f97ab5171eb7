/*
 * Stores a list of strings under a string key as a database entity; the key attribute is indexed
 * as unique, so each key value belongs to at most one InputHistory.
 */
package fleet.ai.frontend.editor

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import fleet.kernel.DurableEntityType
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

data class InputHistory(override val eid: Int) : Entity {
  var key: String by keyAttr
  var history: List<String> by historyAttr

  companion object : DurableEntityType<InputHistory>(InputHistory::class,
                                                          ::InputHistory) {
    val keyAttr = requiredValue("key", String.serializer(), Indexing.UNIQUE)
    val historyAttr = requiredValue("history", ListSerializer(String.serializer()))
  }
}
