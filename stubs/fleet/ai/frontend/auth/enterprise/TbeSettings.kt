// Stand-in for the host platform's enterprise settings provider: the machine configuration file's path is the system property tbe.machineConfigPath (none: null).
package fleet.ai.frontend.auth.enterprise

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

data class TbeSettings(val machineConfigPath: String?)

/**
 * Provided by the enterprise settings, where the machine has them.
 */
data class TbeSettingsProviderEntity(override val eid: EID) : Entity {
  val settingsState: StateFlow<TbeSettings?> by SettingsState

  companion object : EntityType<TbeSettingsProviderEntity>(TbeSettingsProviderEntity::class, ::TbeSettingsProviderEntity) {
    val SettingsState = requiredTransient<StateFlow<TbeSettings?>>("settingsState")
  }
}

/** Creates the provider, as the host does at start, unless it is there. */
fun ChangeScope.provideTbeSettings() {
  if (TbeSettingsProviderEntity.singleOrNull() != null) return
  new(TbeSettingsProviderEntity) { it[TbeSettingsProviderEntity.SettingsState] = MutableStateFlow(TbeSettings(System.getProperty("tbe.machineConfigPath"))) }
}
