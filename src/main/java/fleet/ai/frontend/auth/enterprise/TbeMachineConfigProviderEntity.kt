/*
 * Publishes the machine configuration as a state flow on a database entity, following the machine
 * config path held in the settings. runUpdater waits for the local file service and the settings
 * entity, then rereads and parses the file each time the path changes. It writes the parsed
 * config, or null on any failure, into the MachineConfig attribute inside a change. Readers
 * observe machineConfigState, which delegates to that attribute.
 */
package fleet.ai.frontend.auth.enterprise

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Version
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.getRequired
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.tbe.config.machine.TbeMachineConfigFactory

import fleet.api.ProtocolPath
import fleet.api.RpcResult
import fleet.api.ioException
import fleet.api.readFile
import fleet.frontend.fsd.getLocalFsServiceOrNull
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import fleet.util.async.catching

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

@Version("1")
data class TbeMachineConfigProviderEntity(
  override val eid: EID,
) : Entity {
  /**
   * Stays null until runUpdater stores a valid config.
   */
  val machineConfigState: StateFlow<TbeMachineConfig?> by MachineConfig

  suspend fun runUpdater() {
    val localFsService = waitForNotNull { getLocalFsServiceOrNull() }
    val settings = waitForNotNull { TbeSettingsProviderEntity.singleOrNull() }
    // distinctUntilChanged means the file is read again only when the path changes, and a null or
    // unparsable path yields a null config.
    settings.settingsState.map { it?.machineConfigPath }.distinctUntilChanged().map {
      it?.let { ProtocolPath.ofOrNull(it) }?.let { path ->
        when (val result = localFsService.readFile(path)) {
          is RpcResult.Failure -> {
            val cause = ioException(result.error)
            logger.warn(cause, "Failed to read TBE Machine configuration from $path")
            null
          }
          is RpcResult.Success -> {
            // Parse errors and rejected server URLs both end as a null config.
            catching {
              TbeMachineConfigFactory.fromConfigData(result.value)
            }.onFailure {
              logger.warn(it, "Failed to parse TBE Machine configuration file")
            }.onSuccess {
              if (!isTbeServerUrlValid(it.tbeServerUrl)) {
                logger.warn("Invalid JetBrains IDE Services URL from configuration. It must be specified and use https:// or point to setup on localhost but was ${it.tbeServerUrl}")
                // Returns null from the map lambda, so the parsed value is dropped.
                return@map null
              }
            }.getOrNull()
          }
        }
      }
    }.collectLatest { machineConfig ->
      logger.debug("TBE machine configuration: $machineConfig")
      // The exists() check skips the write once the entity has been removed.
      change {
        if (exists()) {
          (getRequired(MachineConfig) as MutableStateFlow<TbeMachineConfig?>).value = machineConfig
        }
      }
    }
  }

  companion object : EntityType<TbeMachineConfigProviderEntity>(TbeMachineConfigProviderEntity::class, ::TbeMachineConfigProviderEntity) {
    /**
     * runUpdater casts this value to MutableStateFlow, so the entity must be created with a
     * mutable flow.
     */
    val MachineConfig = requiredTransient<StateFlow<TbeMachineConfig?>>("machineConfig")
  }
}
