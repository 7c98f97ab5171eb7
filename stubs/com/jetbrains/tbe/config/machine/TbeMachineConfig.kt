// Stand-in for the enterprise machine config reader (com.jetbrains.tbe.config.machine): parses a machine config file, a JSON object naming the enterprise server.
package com.jetbrains.tbe.config.machine

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** [tbeServerUrl] is the enterprise server the machine is set up for, if any. */
@Serializable
data class TbeMachineConfig(val tbeServerUrl: String? = null)

object TbeMachineConfigFactory {
  private val json = Json { ignoreUnknownKeys = true }

  /** Throws when [data] is not a JSON object of that shape. */
  fun fromConfigData(data: ByteArray): TbeMachineConfig = fromConfigData(data.decodeToString())

  fun fromConfigData(data: String): TbeMachineConfig = json.decodeFromString(TbeMachineConfig.serializer(), data)
}
