/*
 * Reports three flags for one run node, read from the thread-bound database and settings, and
 * returns them as a triple in this order: whether the AI license is active, whether an AI input or
 * progress overlay is attached to the node, and whether the terminal AI hint is disabled in
 * settings.
 */
package fleet.ai.frontend.terminal

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.ai.frontend.api.cloud.isAiLicenseActive
import fleet.ai.frontend.settings.aiSettingTerminalDisableAiHint
import fleet.common.run.api.RunNodeEntity
import fleet.common.settings.querySettingsKey
import kotlin.reflect.KProperty1

// Looks up the only entity whose property has the given value; fails if more than one matches.
private inline fun <reified E : LegacyEntity> lookupSingle(prop: KProperty1<E, *>, value: Any): E? {
  var single: Any? = null
  var found = false
  // This reads the database bound to the current thread, so callers must already be inside a DB
  // context.
  for (element in lookupImpl(DbContext.threadBound.impl, prop, value, E::class)) {
    if (found) {
      throw IllegalArgumentException(
        "Collection contains more than one matching element: $single, $element  searched prop $prop and value $value")
    }
    single = element
    found = true
  }
  return single as E?
}

internal class HintWorkerState(private val runNodeEntity: RunNodeEntity) : () -> Triple<Boolean, Boolean, Boolean> {
  override fun invoke(): Triple<Boolean, Boolean, Boolean> {
    val licenseActive = isAiLicenseActive()
    val aiOverlayActive = lookupSingle(AIInputOverlayEntity::outputHolder, runNodeEntity) != null
    // The progress overlay lookup runs only when no AI input overlay is attached.
    val hasOverlayState = aiOverlayActive
                          || lookupSingle(ProgressOverlayEntity::outputHolder,
      runNodeEntity) != null
    val isDismissed = querySettingsKey(aiSettingTerminalDisableAiHint)
    return Triple(licenseActive, hasOverlayState, isDismissed)
  }
}
