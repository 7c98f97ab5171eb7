/*
 * Deletes the AI hint overlay and the fix-command hint overlay attached to a run node within one
 * change, removing each only if it is present. Returns Unit when a fix-command overlay was deleted
 * and null otherwise, whatever happened to the AI hint overlay.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.common.run.api.RunNodeEntity
import kotlin.reflect.KProperty1

// Looks up the only entity whose property has the given value; fails if more than one matches.
private inline fun <reified E : LegacyEntity> lookupSingle(prop: KProperty1<E, *>, value: Any): E? {
  var single: Any? = null
  var found = false
  for (element in lookupImpl(DbContext.threadBound.impl, prop, value, E::class)) {
    // A second match throws, so a node with two overlays of one type makes the whole removal fail.
    if (found) {
      throw IllegalArgumentException(
        "Collection contains more than one matching element: $single, $element  searched prop $prop and value $value")
    }
    single = element
    found = true
  }
  return single as E?
}

private class RemoveHintOverlays(private val runNodeEntity: RunNodeEntity) : (ChangeScope) -> Unit? {
  override fun invoke(change: ChangeScope): Unit? {
    lookupSingle(AIHintOverlayEntity::outputHolder, runNodeEntity)
      ?.also {
        change.delete(it)
      }
    return lookupSingle(FixCommandHintOverlayEntity::outputHolder, runNodeEntity)
      ?.let {
        change.delete(it)
        Unit
      }
  }
}
